package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;

/** Text helpers (also called TextUtil): empty tests, wrapping by Config.font width, split, replace, number formats. */
public final class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Breaks text into lines no wider than width pixels; '\n' (or "\r\n") forces a break. */
    public static String[] wrap(String text, int width) {
        return wrap(text, width, '\n');
    }

    public static String[] wrapText(String text, int width) {
        return wrap(text, width, '\n');
    }

    public static String[] splitLines(String text, int width) {
        return wrap(text, width, '\n');
    }

    /** Like wrap, with sep (e.g. '|' or '/') as the forced line break. */
    public static String[] splitLines(String text, int width, char sep) {
        return wrap(text, width, sep);
    }

    public static String[] wrap(String text, int width, char sep) {
        Vector out = new Vector();
        if (text == null) {
            text = "";
        }
        Font font = Config.font;
        int start = 0;
        int len = text.length();
        while (true) {
            int end = text.indexOf(sep, start);
            if (end < 0) {
                end = len;
            }
            String para = text.substring(start, end);
            if (para.endsWith("\r")) {
                para = para.substring(0, para.length() - 1);
            }
            wrapLine(para, width, font, out);
            if (end >= len) {
                break;
            }
            start = end + 1;
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    /** The wrapped text as one string with '\n' between lines (sep is the forced break). */
    public static String wrapLine(String text, int width, char sep) {
        String[] lines = wrap(text, width, sep);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(lines[i]);
        }
        return sb.toString();
    }

    // Breaks one paragraph at spaces; a word wider than the line is broken between characters (not before a combining mark).
    private static void wrapLine(String para, int width, Font font, Vector out) {
        int len = para.length();
        if (len == 0 || font.stringWidth(para) <= width) {
            out.addElement(para);
            return;
        }
        int lineStart = 0;
        while (lineStart < len) {
            int lastSpace = -1;
            int i = lineStart;
            int w = 0;
            while (i < len) {
                char c = para.charAt(i);
                int cw = font.charWidth(c);
                if (w + cw > width && i > lineStart && (c < 0x300 || c > 0x36f)) {
                    break;
                }
                if (c == ' ') {
                    lastSpace = i;
                }
                w += cw;
                i++;
            }
            if (i >= len) {
                out.addElement(para.substring(lineStart));
                break;
            }
            int cut = lastSpace > lineStart ? lastSpace : i;
            out.addElement(para.substring(lineStart, cut));
            lineStart = cut;
            while (lineStart < len && para.charAt(lineStart) == ' ') {
                lineStart++;
            }
        }
    }

    public static String[] split(String text, String delim) {
        Vector parts = new Vector();
        int start = 0;
        int idx;
        while ((idx = text.indexOf(delim, start)) >= 0) {
            parts.addElement(text.substring(start, idx));
            start = idx + delim.length();
        }
        parts.addElement(text.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    /** A help page: blank markers become spaces, newline markers break lines, then each line is wrapped. */
    public static String[] splitAndWrap(String text, String blankMark, String newlineMark, int width) {
        String[] rows = split(replace(text, blankMark, " "), newlineMark);
        Vector out = new Vector();
        for (int i = 0; i < rows.length; i++) {
            String[] wrapped = wrap(rows[i], width);
            for (int j = 0; j < wrapped.length; j++) {
                out.addElement(wrapped[j]);
            }
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    public static String replace(String text, String from, String to) {
        if (text == null || from == null || from.length() == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int idx;
        while ((idx = text.indexOf(from, start)) >= 0) {
            sb.append(text.substring(start, idx)).append(to);
            start = idx + from.length();
        }
        sb.append(text.substring(start));
        return sb.toString();
    }

    public static String[] concat(String[] a, String[] b) {
        String[] out = new String[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** A fixed-point value: value / 10^decimals with that many digits, e.g. (15, 1) gives "1.5". */
    public static String formatDecimal(int value, int decimals) {
        StringBuffer sb = new StringBuffer();
        long v = value;
        if (v < 0) {
            sb.append('-');
            v = -v;
        }
        long div = 1;
        for (int i = 0; i < decimals; i++) {
            div *= 10;
        }
        sb.append(v / div);
        if (decimals > 0) {
            String frac = String.valueOf(v % div + div);
            sb.append('.').append(frac.substring(1));
        }
        return sb.toString();
    }

    public static String formatNumber(int value, int decimals) {
        return formatDecimal(value, decimals);
    }

    /** formatDecimal, followed by '%' when mode is 1, e.g. a rate (5000, 2, 1) gives "50.00%". */
    public static String formatNumber(int value, int decimals, byte mode) {
        String s = formatDecimal(value, decimals);
        return mode == 1 ? s + "%" : s;
    }

    /** A stat magnitude as Actions.ranges gives it (callers add the sign): |value| / divisor with that many decimals. */
    public static String format(int value, int divisor, int decimals) {
        long v = value < 0 ? -(long) value : value;
        long scale = 1;
        for (int i = 0; i < decimals; i++) {
            scale *= 10;
        }
        return formatDecimal((int) (v * scale / divisor), decimals);
    }

    public static String formatStat(int value, int divisor, int decimals) {
        return format(value, divisor, decimals);
    }
}
