package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers (also called ImageLoader, GameUtils): time, images from the JAR, random numbers,
 * range and bit tests, item id parts and money/duration texts.
 * Money is counted in copper: 1 silver = 100 copper, 1 gold = 100 silver.
 * Directions: 0 = up (-y), 1 = right (+x), 2 = down (+y), 3 = left (-x).
 */
public final class Clock {
    /** The end of the current timed event (remaining() counts from it). */
    public static long deadline;

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Milliseconds past deadline: negative while time is left, >= 0 once it is over. */
    public static long remaining() {
        return now() - deadline;
    }

    /** Loads a PNG from the JAR ("/em01" gets ".png" added); null when it is missing. */
    public static Image loadImage(String path) {
        if (!path.endsWith(".png")) {
            path = path + ".png";
        }
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** Same call shape under another name: the direction from a to b. */
    public static byte loadImage(Position a, Object b) {
        return directionTo(a, (Position) b);
    }

    /** The icon image of a slot value: the downloaded icon kept in GameSession.cache. */
    public static Image loadSlotImage(int value) {
        return (Image) GameSession.cache.get(String.valueOf(value));
    }

    /** A w x h icon filled with rgb, with src drawn centred on it. */
    public static Image createIcon(Image src, int w, int h, int rgb) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, w, h);
        if (src != null) {
            g.drawImage(src, w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        return img;
    }

    /**
     * The property name is kept hidden in Config.propertyKey. By the owner's rule this project
     * ships no decoder for it, so nothing is decoded and the result is always "".
     */
    public static String decode(byte[] hidden) {
        return "";
    }

    // ---- random ----

    /** A random value in lo..hi, both included. */
    public static int randomInRange(int lo, int hi) {
        if (hi <= lo) {
            return lo;
        }
        return lo + Config.random.nextInt(hi - lo + 1);
    }

    /** A random jitter of n values centred on 0: -n/2 .. n - 1 - n/2. */
    public static int uniformRandom(int n) {
        if (n <= 0) {
            return 0;
        }
        return Config.random.nextInt(n) - (n >> 1);
    }

    // ---- ranges and directions ----

    /** True when (x1,y1) is within range of (x2,y2) on both axes. */
    public static boolean inRange(int x1, int y1, int x2, int y2, int range) {
        return Math.abs(x1 - x2) <= range && Math.abs(y1 - y2) <= range;
    }

    public static boolean checkRange(int x1, int y1, int x2, int y2, int range) {
        return inRange(x1, y1, x2, y2, range);
    }

    /** The direction (0 up, 1 right, 2 down, 3 left) from a towards b, by the larger axis. */
    public static byte directionTo(Position a, Position b) {
        int dx = b.posX - a.posX;
        int dy = b.posY - a.posY;
        if (Math.abs(dx) > Math.abs(dy)) {
            return (byte) (dx > 0 ? 1 : 3);
        }
        return (byte) (dy > 0 ? 2 : 0);
    }

    /** The facing that turns a towards its target b. */
    public static byte computeOffset(Position a, Position b) {
        return directionTo(a, b);
    }

    /** Up/down keys (-1/-2) step index through 0..count-1, wrapping. */
    public static int cycleIndex(int index, int count, int key) {
        if (key == -1) {
            return index <= 0 ? count - 1 : index - 1;
        }
        if (key == -2) {
            return index >= count - 1 ? 0 : index + 1;
        }
        return index;
    }

    // ---- bits and ids ----

    public static boolean isBitSet(byte flags, int bit) {
        return (flags >> bit & 1) != 0;
    }

    public static boolean hasBit(int flags, byte bit) {
        return (flags >> bit & 1) != 0;
    }

    public static int setBit(int flags, byte bit, boolean on) {
        return on ? flags | (1 << bit) : flags & ~(1 << bit);
    }

    public static boolean contains(byte[] values, byte value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    /** A state code is a set of blocked codes, one bit each; 0 blocks nothing. */
    public static boolean isStateAllowed(byte stateCode, int code) {
        return (stateCode >> code & 1) == 0;
    }

    /** An item type code is category * 10 + subtype. */
    public static byte getCategory(int typeCode) {
        return (byte) (typeCode / 10);
    }

    public static byte getSubType(int typeCode) {
        return (byte) (typeCode % 10);
    }

    /** Template ids are group * 1000 + number; the group selects the weapon's slot set. */
    public static byte indexOf(short templateId) {
        return (byte) (templateId / 1000);
    }

    /** The key of a list of ids: the ids joined by commas. */
    public static String encodeKey(short[] ids) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ids[i]);
        }
        return sb.toString();
    }

    public static String pack(short[] ids) {
        return encodeKey(ids);
    }

    // ---- texts ----

    /** A money amount in copper as "1 va\u0300ng 20 ba\u0323c 5 \u0111\u00f4\u0300ng" (zero parts left out). */
    public static String format(long copper) {
        StringBuffer sb = new StringBuffer();
        if (copper < 0) {
            sb.append('-');
            copper = -copper;
        }
        long gold = copper / 10000;
        long silver = copper / 100 % 100;
        long rest = copper % 100;
        if (gold > 0) {
            sb.append(gold).append(" va\u0300ng");
        }
        if (silver > 0) {
            sb.append(gold > 0 ? " " : "").append(silver).append(" ba\u0323c");
        }
        if (rest > 0 || (gold == 0 && silver == 0)) {
            sb.append(gold > 0 || silver > 0 ? " " : "").append(rest).append(" \u0111\u00f4\u0300ng");
        }
        return sb.toString();
    }

    public static String formatCoins(long copper) {
        return format(copper);
    }

    public static String formatMoney(long copper) {
        return format(copper);
    }

    /** An amount of a premium currency: 0 = ingots, 1 = coupons. */
    public static String format(int amount, int currency) {
        return amount + (currency == 1 ? " phi\u00ea\u0301u" : " nguy\u00ean ba\u0309o");
    }

    /** A duration in seconds as hours, minutes and seconds, zero parts left out. */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        StringBuffer sb = new StringBuffer();
        if (h > 0) {
            sb.append(h).append(" gi\u01a1\u0300 ");
        }
        if (m > 0) {
            sb.append(m).append(" phu\u0301t ");
        }
        if (s > 0 || sb.length() == 0) {
            sb.append(s).append(" gi\u00e2y");
        }
        return sb.toString().trim();
    }

    /** The number typed in text; 0 when it is empty or not a number. */
    public static int parseNumber(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The name on the first line, then the description wrapped to the panel width (at least one line). */
    public static String[] formatLines(String description, String name, int sepMode) {
        String[] body = StringUtil.wrap(description, 200, sepMode == 0 ? '\n' : '|');
        return StringUtil.concat(new String[]{name}, body);
    }

    /** Shows server text in an alert over the current screen until the user dismisses it. */
    public static void showText(GameMIDlet midlet, String text) {
        Alert alert = new Alert("", text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert);
    }
}
