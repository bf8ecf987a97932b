package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator without a window and drives its title menu. */
public class TitleMenuTest {
    static DisplayAccess startMidlet() throws Exception {
        Thread t = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.GameMIDlet"});
            }
        });
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 30000L;
        while (System.currentTimeMillis() < end) {
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            if (access != null && access.getDisplayAccess() != null && access.getDisplayAccess().getCurrent() != null) {
                return access.getDisplayAccess();
            }
            Thread.sleep(100L);
        }
        fail("the MIDlet showed nothing");
        return null;
    }

    static void press(DisplayAccess display, int key) throws Exception {
        display.keyPressed(key);
        display.keyReleased(key);
        Thread.sleep(400L);
    }

    @Test(timeout = 60000L)
    public void titleMenuComesUpAndKeysMoveThroughIt() throws Exception {
        DisplayAccess display = startMidlet();
        Displayable title = display.getCurrent();
        SecurityMenu menu = SecurityMenu.getInstance();
        assertEquals(1, menu.state);
        int[] items = SecurityMenu.checkAccount() == 0 ? Config.accountMenuItems : Config.guestMenuItems;
        int first = menu.selectedIndex;
        press(display, -2);
        assertEquals((first + 1) % items.length, menu.selectedIndex);
        press(display, -1);
        assertEquals(first, menu.selectedIndex);
        // Help: move to its item and confirm; the help book opens with its pages from /help.bin.
        int help = -1;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == 3) {
                help = i;
            }
        }
        assertTrue("the menu has a Help item", help >= 0);
        for (int i = 0; i < items.length && menu.selectedIndex != help; i++) {
            press(display, -2);
        }
        press(display, -5);
        assertEquals(4, menu.state);
        assertSame(title, display.getCurrent());
        // Back to the title; its right soft key opens the credits, whose back key returns.
        press(display, -7);
        press(display, -7);
        assertEquals(5, menu.state);
        press(display, -7);
        assertEquals(1, menu.state);
        // Start, the login screen's "personal" item, the second security item: its explanation, then its form.
        for (int i = 0; i < items.length && menu.selectedIndex != 0; i++) {
            press(display, -1);
        }
        press(display, -5);
        for (int i = 0; i < Config.mainMenuIcons.length && menu.selectedMenu != 3; i++) {
            press(display, -2);
        }
        press(display, -5);
        assertEquals(18, menu.state);
        press(display, -2);
        press(display, -5);
        assertEquals(19, menu.state);
        assertEquals(1, menu.stepCounter);
        press(display, -5);
        assertTrue(display.getCurrent() instanceof AuthForm);
    }
}
