package unnamed;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import org.microemu.DisplayAccess;

/**
 * Shared test helper: one stand-in server and the real MIDlet per test JVM (each test class has its
 * own), and the way a user goes from the title into the world.
 */
final class InWorld {
    static HttpServer server;
    static DisplayAccess display;

    interface Check {
        boolean ok() throws Exception;
    }

    /** Starts the stand-in and the MIDlet pointed at it. */
    static void start() throws Exception {
        server = stubs.StandInServer.start(0);
        System.setProperty("Server-Address", address());
        display = TitleMenuTest.startMidlet();
    }

    static String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    static void stop() {
        server.stop(0);
    }

    /** Registers the account, logs in, creates the character and waits for the world screen; returns the canvas. */
    static GameScreen enter(String account, String password, String character) throws Exception {
        fill(openForm(4), new String[] {account, password, password});
        alertText();
        Thread.sleep(2500L);
        fill(openForm(0), new String[] {account, password});
        return inWorld(create(character));
    }

    /** On the game canvas, on its way to the creation screen (an empty character list): creates the character, which enters the game; returns the canvas. */
    static GameScreen create(String character) throws Exception {
        await("the game canvas", new Check() {
            public boolean ok() {
                return display.getCurrent() instanceof GameScreen;
            }
        });
        final GameScreen game = (GameScreen) display.getCurrent();
        await("the character screen", new Check() {
            public boolean ok() {
                return game.gameState.screen != null;
            }
        });
        final CharacterScreen chars = game.gameState.screen;
        await("the creation screen", new Check() {
            public boolean ok() throws Exception {
                return game.screenId == -10 && ((Byte) field(chars, "mode")).byteValue() == 8;
            }
        });
        for (int i = 0; i < 4; i++) {
            press(-5); // down the rows to the name; fire there opens the name box
        }
        await("the name box", new Check() {
            public boolean ok() {
                return display.getCurrent() instanceof InputDialog;
            }
        });
        InputDialog box = (InputDialog) display.getCurrent();
        box.setString(character);
        box.commandAction((Command) field(box, "ok"), box);
        display.keyReleased(-7); // the emulator hands the release of the soft key that held OK to the canvas
        Thread.sleep(500L);
        press(-6); // create (16); the new character enters the game (6)
        return game;
    }

    /** After a log-in: waits for the world screen, past a new character's intro (the guide's first step) and the full map that announces it, or the bulletin board of another's. */
    static GameScreen inWorld(final GameScreen game) throws Exception {
        await("the world screen or the guide's first step on the full map", new Check() {
            public boolean ok() {
                return game.screenId == 10 || game.screenId == 12;
            }
        });
        if (game.gameState.readOnly) {
            press(-5); // the new character's intro (the guide's first step) takes fire
        }
        if (game.screenId == 12) {
            press(-7); // back from the full map to the world
        }
        await("the world screen", new Check() {
            public boolean ok() {
                return game.screenId == 10 && !game.gameState.readOnly && !GameSession.debugMode;
            }
        });
        while (game.gameState.aiCheck) {
            press(-7); // the bulletin board (518) holds the keys: "Đóng", and the key after the last notice ends the hold
        }
        return game;
    }

    /** From the title menu: Start, then item loginItem of the login screen (0 the account field: log in, 4 register) opens its form. */
    static AuthForm openForm(int loginItem) throws Exception {
        SecurityMenu menu = SecurityMenu.getInstance();
        if (menu.state == 1) {
            titleItem(0);
        }
        assertEquals(3, menu.state);
        for (int n = Config.mainMenuIcons.length; menu.selectedMenu != loginItem; ) {
            press((loginItem - menu.selectedMenu + n) % n <= n / 2 ? -2 : -1); // the shorter way round
        }
        press(-5);
        await("the account form", new Check() {
            public boolean ok() {
                return display.getCurrent() instanceof AuthForm;
            }
        });
        return (AuthForm) display.getCurrent();
    }

    /** On the title menu: moves to the item (0 Start, 1 Quick enter, 2 Fix game, 3 Help, 4 Quit, 5 Quick register) and chooses it. */
    static void titleItem(int item) throws Exception {
        SecurityMenu menu = SecurityMenu.getInstance();
        int[] items = SecurityMenu.checkAccount() == 0 ? Config.accountMenuItems : Config.guestMenuItems;
        int at = 0;
        while (items[at] != item) {
            at++;
        }
        while (menu.selectedIndex != at) {
            press((at - menu.selectedIndex + items.length) % items.length <= items.length / 2 ? -2 : -1);
        }
        press(-5);
    }

    /** Types into the form's text fields in order and confirms, as a user would. */
    static void fill(AuthForm form, String[] texts) throws Exception {
        for (int i = 0, t = 0; i < form.size() && t < texts.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(texts[t++]);
            }
        }
        form.commandAction((Command) field(form, "acceptCommand"), form);
    }

    static String alertText() throws Exception {
        final Displayable[] seen = new Displayable[1];
        await("an alert", new Check() {
            public boolean ok() {
                return (seen[0] = display.getCurrent()) instanceof Alert;
            }
        });
        return ((Alert) seen[0]).getString();
    }

    static void press(int key) throws Exception {
        TitleMenuTest.press(display, key);
    }

    /** On the world screen: key 0 steps through the NPCs (nearest first) to this one, fire talks to it (120); waits for its menu (screen 18). */
    static void talkTo(final GameScreen game, int npc) throws Exception {
        for (int i = 0; i < 20 && game.gameState.objectManager.selectedId != npc; i++) {
            press(48);
        }
        assertEquals(npc, game.gameState.objectManager.selectedId);
        press(-5);
        await("the NPC's menu (screen 18)", new Check() {
            public boolean ok() {
                return game.screenId == 18;
            }
        });
    }

    /** On the world screen: the left soft key opens the world menu (screen 11), and its entry with this action is chosen. */
    static void worldMenu(GameScreen game, int action) throws Exception {
        press(-6);
        assertEquals(11, game.screenId);
        Effect[] rows = game.gameState.menu.getItems();
        for (int i = 0; rows[i].id != action; i++) {
            press(-2);
        }
        press(-5);
    }

    /** The world menu's "Chọn lại nhân vật", its countdown run out: the character list (20). */
    static CharacterScreen toCharacterList(final GameScreen game) throws Exception {
        worldMenu(game, 91); // "Chọn lại nhân vật": its countdown
        assertEquals(1, game.state);
        game.countdownStart -= 15000L; // the 15 s that every key would cancel have passed
        await("the character list", new Check() {
            public boolean ok() throws Exception {
                return game.screenId == -10 && ((Byte) field(game.gameState.screen, "mode")).byteValue() == 7;
            }
        });
        return game.gameState.screen;
    }

    /** Waits for menu mode `mode` of screen 30, then a few frames for its page to settle. */
    static void awaitMode(final GameScreen game, final int mode) throws Exception {
        await("mode " + mode, new Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == mode;
            }
        });
        Thread.sleep(300L);
    }

    static void awaitNotice(final GameScreen game, final String text) throws Exception {
        await(text, new Check() {
            public boolean ok() {
                return game.gameState.messageBox.notices.contains(text);
            }
        });
    }

    static Dialog awaitDialog(final GameScreen game, final int type) throws Exception {
        await("dialog " + type, new Check() {
            public boolean ok() {
                Dialog d = game.gameState.messageBox.current();
                return d != null && d.type == type;
            }
        });
        return game.gameState.messageBox.current();
    }

    /** The index of the NPC menu's row with this label, -1 where it has none. */
    static int rowIndex(GameScreen game, String label) {
        for (int i = game.gameState.bagItems.size() - 1; i >= 0; i--) {
            if (label.equals(((MenuEntry) game.gameState.bagItems.elementAt(i)).label)) {
                return i;
            }
        }
        return -1;
    }

    static void await(String what, Check c) throws Exception {
        for (long end = System.currentTimeMillis() + 20000L; !c.ok(); Thread.sleep(100L)) {
            assertTrue(what, System.currentTimeMillis() < end);
        }
    }

    /** Paints one of the canvas's private painters (a page, the world's frame) into a 240x320 image: it throws where the page would. */
    static void paint(GameScreen game, String painter) throws Exception {
        paint(game, painter, Image.createImage(240, 320).getGraphics());
    }

    static void paint(GameScreen game, String painter, Graphics g) throws Exception {
        java.lang.reflect.Method paint = GameScreen.class.getDeclaredMethod(painter, Graphics.class);
        paint.setAccessible(true);
        paint.invoke(game, g);
    }

    /** The text a painter of the canvas draws, each string followed by "|"; "paintFrame" draws the frame into the canvas's Graphics, the recorder for that one call. */
    static String drawnText(GameScreen game, String painter) throws Exception {
        final StringBuffer text = new StringBuffer();
        Graphics g = new Recorder(Image.createImage(240, 320).getGraphics(), text);
        if (!"paintFrame".equals(painter)) {
            paint(game, painter, g);
            return text.toString();
        }
        java.lang.reflect.Field canvas = GameScreen.class.getDeclaredField("graphics");
        canvas.setAccessible(true);
        Object own = canvas.get(game);
        java.lang.reflect.Method frame = GameScreen.class.getDeclaredMethod(painter);
        frame.setAccessible(true);
        canvas.set(game, g);
        try {
            frame.invoke(game);
        } finally {
            canvas.set(game, own);
        }
        return text.toString();
    }

    /** A Graphics that draws into an image's and keeps the strings drawn (MicroEmulator's base Graphics draws nothing). */
    static final class Recorder extends Graphics {
        final Graphics g;
        final StringBuffer text;

        Recorder(Graphics g, StringBuffer text) {
            this.g = g;
            this.text = text;
        }

        public void drawString(String s, int x, int y, int anchor) { text.append(s).append('|'); g.drawString(s, x, y, anchor); }
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipHeight() { return g.getClipHeight(); }
        public void setColor(int rgb) { g.setColor(rgb); }
        public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
        public int getColor() { return g.getColor(); }
        public void setFont(Font f) { g.setFont(f); }
        public Font getFont() { return g.getFont(); }
        public void drawLine(int a, int b, int c, int d) { g.drawLine(a, b, c, d); }
        public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
        public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
        public void drawRoundRect(int x, int y, int w, int h, int a, int b) { g.drawRoundRect(x, y, w, h, a, b); }
        public void fillRoundRect(int x, int y, int w, int h, int a, int b) { g.fillRoundRect(x, y, w, h, a, b); }
        public void drawArc(int x, int y, int w, int h, int a, int b) { g.drawArc(x, y, w, h, a, b); }
        public void fillArc(int x, int y, int w, int h, int a, int b) { g.fillArc(x, y, w, h, a, b); }
        public void fillTriangle(int a, int b, int c, int d, int e, int f) { g.fillTriangle(a, b, c, d, e, f); }
        public void drawImage(Image i, int x, int y, int anchor) { g.drawImage(i, x, y, anchor); }
        public void drawRegion(Image i, int a, int b, int w, int h, int t, int x, int y, int anchor) { g.drawRegion(i, a, b, w, h, t, x, y, anchor); }
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
