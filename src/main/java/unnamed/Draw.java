package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers for the 240x320 screen (also called Painter): title bar 0..28, content 28..296,
 * soft-key bar 296..320. Text calls take (text, x, y, anchor, outline, colour, g): anchor is a
 * Graphics anchor (0 = TOP|LEFT), outline -1 draws no outline. Soft keys given as bytes index
 * Config.actionLabels, -1 = none. Message boxes take a byte of soft keys: 2 = left, 1 = right.
 */
public final class Draw {
    public static final int PANEL = 2048595;
    public static final int BAR = 2239288;
    public static final int BORDER = 3691870;
    public static final int TEXT = 7590856;
    public static final int GOLD = 14327619;
    public static final int HL_FILL = 3226458;
    public static final int HL_EDGE = 1788253;
    public static final int HL_EDGE2 = 3695209;

    public static Image loadingImage;
    public static int mode;
    public static int scrollOffset;
    public static int barWidth = 200;
    public static Hashtable cache;

    /** Clears the per-screen drawing state (marquee scroll, mode). */
    public static void reset() {
        scrollOffset = 0;
        mode = 0;
    }

    private static Font font() {
        return Config.font;
    }

    // ---- text ----

    public static void drawText(String s, int x, int y, int anchor, int outline, int color, Graphics g) {
        if (s == null) {
            return;
        }
        Font f = font();
        g.setFont(f);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= f.stringWidth(s) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= f.stringWidth(s);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= f.getHeight() >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= f.getHeight();
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= f.getBaselinePosition();
        }
        if (outline != -1) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawText(Object s, int x, int y, int anchor, int outline, int color, Graphics g) {
        drawText(s == null ? null : s.toString(), x, y, anchor, outline, color, g);
    }

    public static void draw(String s, int x, int y, int anchor, int outline, int color, Graphics g) {
        drawText(s, x, y, anchor, outline, color, g);
    }

    public static void drawTextAt(Object s, int x, int y, int anchor, int outline, int color, Graphics g) {
        drawText(s, x, y, anchor, outline, color, g);
    }

    public static void drawLabel(String s, int x, int y, int anchor, int outline, int color, Graphics g) {
        drawText(s, x, y, anchor, outline, color, g);
    }

    /** Text in the given font. */
    public static void drawLabel(String s, int x, int y, Font f, int outline, int color, Graphics g) {
        g.setFont(f);
        if (outline != -1) {
            g.setColor(outline);
            g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
        g.setFont(font());
    }

    /** Text in the given font (the font stands where the anchor goes). */
    public static void drawText(String s, int x, int y, Font f, int outline, int color, Graphics g) {
        drawLabel(s, x, y, f, outline, color, g);
    }

    /** Text with a one-pixel shadow in shadow colour (-1 = none) under the outlined text. */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int outline, int color, int shadow) {
        if (shadow != -1) {
            drawText(s, x + 1, y + 1, anchor, -1, shadow, g);
        }
        drawText(s, x, y, anchor, outline, color, g);
    }

    public static void drawLine(String s, int x, int y, int anchor, int outline, int color, Graphics g) {
        drawText(s, x, y, anchor, outline, color, g);
    }

    public static void drawCenteredText(String s, int x, int y, int anchor, int outline, int color, Graphics g) {
        drawText(s, x, y, anchor, outline, color, g);
    }

    /** Plain left-aligned text. */
    public static void drawTextAt(String s, int x, int y, int color, Graphics g) {
        drawText(s, x, y, 0, -1, color, g);
    }

    /** Pieces drawn one after another on one line, each in its own colour. */
    public static void drawSegments(int x, int y, String[] parts, int[] colors, Graphics g) {
        for (int i = 0; i < parts.length; i++) {
            drawText(parts[i], x, y, 0, -1, colors[i], g);
            x += font().stringWidth(parts[i]);
        }
    }

    /**
     * The markup the client builds into notices and table cells: "<#|c=N|a=|$>text</#>" is text in
     * colour N of the colour table (Config.itemColors), "<$|K*N|>" the amount N as drawCurrency shows
     * kind K (0 money); an emote code of Config.emoteCodes whose image is loaded is that image of
     * Config.emoteImgs (the chat). Draws s from x by the anchor's LEFT, HCENTER or RIGHT (g null only measures);
     * returns the width.
     */
    public static int drawRich(Graphics g, String s, int x, int y, int anchor, int color) {
        if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
            x -= drawRich(null, s, 0, 0, 0, 0) / ((anchor & Graphics.RIGHT) != 0 ? 1 : 2);
        }
        int x0 = x;
        for (int i = 0, end; i < s.length(); i = end) {
            String part = s.substring(i, end = markupEnd(s, i));
            int c = color;
            if (end == i + 1) {
                while (end < s.length() && markupEnd(s, end) == end + 1) {
                    end++;
                }
                part = s.substring(i, end);
            } else if (part.charAt(0) == '=') {
                Image img = Config.emoteImgs[emoteAt(part, 0)];
                if (g != null) {
                    g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
                }
                x += img.getWidth();
                continue;
            } else if (part.charAt(1) == '#') {
                c = Config.itemColors[Integer.parseInt(part.substring(5, part.indexOf('|', 5)))];
                part = part.substring(part.indexOf("$>") + 2, part.length() - 4);
            } else {
                long n = Long.parseLong(part.substring(part.indexOf('*') + 1, part.length() - 2));
                part = part.charAt(3) == '0' ? Clock.format(n) : String.valueOf(n);
                c = GOLD;
            }
            if (g != null) {
                drawText(part, x, y, 0, -1, c, g);
            }
            x += font().stringWidth(part);
        }
        return x - x0;
    }

    /** Where the markup element that starts at i ends (i + 1 for a plain character). */
    public static int markupEnd(String s, int i) {
        int end = s.startsWith("<#|c=", i) ? s.indexOf("</#>", i) + 4 : s.startsWith("<$|", i) ? s.indexOf("|>", i) + 2 : 0;
        return end > i + 4 ? end : emoteAt(s, i) >= 0 ? i + 3 : i + 1;
    }

    /** The emote whose code starts at i and whose image is loaded, or -1. */
    private static int emoteAt(String s, int i) {
        for (int e = s.charAt(i) == '=' ? Config.emoteImgs.length - 1 : -1; e >= 0; e--) {
            if (Config.emoteImgs[e] != null && s.startsWith(Config.emoteCodes[e], i)) {
                return e;
            }
        }
        return -1;
    }

    /** Wrapped text from (x, y), lines at anchor x, each lineHeight apart; returns the line count. */
    private static int drawWrappedLines(String s, int x, int y, int width, int anchor, int outline, int color, Graphics g) {
        String[] lines = StringUtil.wrap(s, width);
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i], x, y + i * Config.lineHeight, anchor, outline, color, g);
        }
        return lines.length;
    }

    /** A paragraph wrapped to the screen width left of x on both sides. */
    public static void drawParagraph(String s, int x, int y, int color, Graphics g) {
        drawWrappedLines(s, x, y, 240 - (x << 1), 0, -1, color, g);
    }

    public static void drawText(String s, int x, int y, int color, Graphics g) {
        drawParagraph(s, x, y, color, g);
    }

    public static void drawWrappedText(String s, int x, int y, int color, Graphics g) {
        drawParagraph(s, x, y, color, g);
    }

    public static void drawWrapped(String s, int x, int y, int color, Graphics g) {
        drawParagraph(s, x, y, color, g);
    }

    /** Like drawParagraph; returns the number of lines drawn. */
    public static int drawTextWidth(String s, int x, int y, int color, Graphics g) {
        return drawWrappedLines(s, x, y, 240 - (x << 1), 0, -1, color, g);
    }

    /** Text wrapped to width, each line drawn at x with the anchor. */
    public static void drawWrappedText(String s, int x, int y, int width, int anchor, int outline, int color, Graphics g) {
        drawWrappedLines(s, x, y, width, anchor, outline, color, g);
    }

    /** Text wrapped to width from (x, y); the fifth value is unused spacing (lines are lineHeight apart). */
    public static void drawText(String s, int x, int y, int width, int spacing, int outline, int color, Graphics g) {
        drawWrappedLines(s, x, y, width, 0, outline, color, g);
    }

    public static void drawTextBlock(String s, int x, int y, int width, int anchor, int outline, int color, Graphics g) {
        drawWrappedLines(s, x, y, width, anchor, outline, color, g);
    }

    /** Text wrapped to width, lines lineHeight + gap apart. */
    public static void drawTextBlock(Graphics g, String s, int x, int y, int width, int color, int gap) {
        String[] lines = StringUtil.wrap(s, width);
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i], x, y + i * (Config.lineHeight + gap), 0, -1, color, g);
        }
    }

    /** Text wrapped in the box x..x+width, at most maxLines lines, centred in the box or left-aligned. */
    public static void drawWrapped(Graphics g, String s, int outline, int color, int x, int y, int width, byte maxLines, boolean centered) {
        String[] lines = StringUtil.wrap(s, width);
        int n = Math.min(lines.length, maxLines);
        for (int i = 0; i < n; i++) {
            if (centered) {
                drawText(lines[i], x + (width >> 1), y + i * Config.lineHeight, Graphics.HCENTER, outline, color, g);
            } else {
                drawText(lines[i], x, y + i * Config.lineHeight, 0, outline, color, g);
            }
        }
    }

    public static void draw(Graphics g, String s, int outline, int color, int x, int y, int width, byte maxLines, boolean centered) {
        drawWrapped(g, s, outline, color, x, y, width, maxLines, centered);
    }

    /** Text already broken with '\n', at most maxLines lines. */
    public static void drawWrapped(Graphics g, String text, int x, int y, int color, int outline, int maxLines) {
        String[] lines = StringUtil.split(text, "\n");
        for (int i = 0; i < lines.length && i < maxLines; i++) {
            drawText(lines[i], x, y + i * Config.lineHeight, 0, outline, color, g);
        }
    }

    /** count lines from first, lineHeight apart. */
    public static void drawLines(Graphics g, String[] lines, int x, int y, int color, int first, int count) {
        for (int i = 0; i < count && first + i < lines.length; i++) {
            drawText(lines[first + i], x, y + i * Config.lineHeight, 0, -1, color, g);
        }
    }

    /** One line per entry, each in its colour. */
    public static void drawLines(Graphics g, String[] lines, int x, int y, int[] colors) {
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i], x, y + i * Config.lineHeight, 0, -1, colors[i], g);
        }
    }

    /** A line of text scrolling left through x..240-x; scrollOffset advances one pixel per call. */
    public static void drawMarquee(String s, int x, int y, int color, Graphics g) {
        if (s == null) {
            return;
        }
        int w = 240 - (x << 1);
        int tw = font().stringWidth(s);
        scrollOffset++;
        if (scrollOffset > tw + w) {
            scrollOffset = 0;
        }
        g.setClip(x, y, w, font().getHeight());
        drawText(s, x + w - scrollOffset, y, 0, -1, color, g);
        resetClip(g);
    }

    /** A list column of width w; the cursor row is highlighted, null or empty rows show empty; with scrollBar a bar is drawn at its right edge. */
    public static void drawColumn(int x, int w, int y, String[] items, int cursor, Graphics g, boolean scrollBar, byte perPage, String empty) {
        int first = perPage > 0 ? cursor / perPage * perPage : 0;
        for (int i = 0; i < perPage; i++) {
            int idx = first + i;
            String s = items == null || idx >= items.length || StringUtil.isEmpty(items[idx]) ? empty : items[idx];
            drawText(s, x, y + i * Config.lineHeight, 0, -1, idx == cursor ? GOLD : TEXT, g);
        }
        if (scrollBar && items != null) {
            drawScrollBar(items.length, perPage, cursor, x + w - 4, y, perPage * Config.lineHeight, g);
        }
    }

    // ---- bars, panels and boxes ----

    public static void fillPanel(int x, int y, int w, int h, int rgb, Graphics g) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    public static void fillBox(int x, int y, int w, int h, int rgb, Graphics g) {
        fillPanel(x, y, w, h, rgb, g);
    }

    public static void fillBackground(int x, int y, int w, int h, int rgb, Graphics g) {
        fillPanel(x, y, w, h, rgb, g);
    }

    public static void drawBar(int x, int y, int w, int h, int rgb, Graphics g) {
        fillPanel(x, y, w, h, rgb, g);
    }

    public static void draw(int x, int y, int w, int h, int rgb, Graphics g) {
        fillPanel(x, y, w, h, rgb, g);
    }

    public static void fillPanel(int x, int y, int w, int h, Graphics g) {
        fillPanel(x, y, w, h, PANEL, g);
    }

    public static void fillPanel(Graphics g, int x, int y, int w, int h) {
        fillPanel(x, y, w, h, PANEL, g);
    }

    /** A rounded bar (arc width/height) in rgb, with a border unless borderColor is -1. */
    public static void drawBar(int x, int y, int w, int h, int arcW, int arcH, int rgb, int borderColor, Graphics g) {
        g.setColor(rgb);
        g.fillRoundRect(x, y, w, h, arcW, arcH);
        if (borderColor != -1) {
            g.setColor(borderColor);
            g.drawRoundRect(x, y, w - 1, h - 1, arcW, arcH);
        }
    }

    public static void fillBar(int x, int y, int w, int h, int arcW, int arcH, int rgb, int borderColor, Graphics g) {
        drawBar(x, y, w, h, arcW, arcH, rgb, borderColor, g);
    }

    /** A filled area in rgb; -1 draws the standard framed panel. */
    public static void fillBar(int x, int y, int w, short h, int rgb, Graphics g) {
        if (rgb == -1) {
            drawPanel(x, y, w, h, g);
        } else {
            fillPanel(x, y, w, h, rgb, g);
        }
    }

    /** A bar w wide, centred, at y (progress bars pass the filled width). */
    public static void drawProgressBar(int w, int y, Graphics g) {
        int x = 120 - (barWidth >> 1);
        g.setColor(BORDER);
        g.drawRect(x - 1, y - 1, barWidth + 1, 7);
        g.setColor(GOLD);
        g.fillRect(x, y, Math.min(w, barWidth), 6);
    }

    /** An hp bar of width w: red fill for hp / maxHp. */
    public static void drawHealthBar(int x, int y, int w, int hp, int maxHp, Graphics g) {
        g.setColor(0);
        g.fillRect(x, y, w, 4);
        if (maxHp > 0) {
            g.setColor(16711680);
            g.fillRect(x, y, (int) ((long) w * Math.max(0, Math.min(hp, maxHp)) / maxHp), 4);
        }
        g.setColor(BORDER);
        g.drawRect(x - 1, y - 1, w + 1, 5);
    }

    public static void drawBorder(int x, int y, int w, int h, int rgb, Graphics g) {
        g.setColor(rgb);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void drawColoredFrame(int x, int y, int w, int h, int rgb, Graphics g) {
        drawBorder(x, y, w, h, rgb, g);
        drawBorder(x + 1, y + 1, w - 2, h - 2, rgb, g);
    }

    /** A panel filled with rgb and edged in the border colour. */
    public static void drawPanel(int x, int y, int w, int h, int rgb, Graphics g) {
        fillPanel(x, y, w, h, rgb, g);
        drawBorder(x, y, w, h, rgb == BORDER ? TEXT : BORDER, g);
    }

    public static void drawPanel(int x, int y, int w, int h, Graphics g) {
        drawPanel(x, y, w, h, PANEL, g);
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        drawPanel(x, y, w, h, PANEL, g);
    }

    /** The area filled with the image tiled across it (nothing when the image is missing). */
    public static void drawPanel(Image img, int x, int y, int w, int h, Graphics g) {
        if (img == null) {
            return;
        }
        drawTiled(g, img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, w, h);
    }

    public static void drawBox(int x, int y, int w, int h, Graphics g) {
        drawFrame(x, y, w, h, g);
    }

    public static void drawBox(int x, int y, int w, int h, int rgb, Graphics g) {
        drawPanel(x, y, w, h, rgb, g);
    }

    public static void drawBoxBackground(Graphics g, int x, int y, int w, int h) {
        drawPanel(x, y, w, h, g);
    }

    public static void drawFramedArea(Graphics g, int x, int y, int w, int h) {
        drawFrame(x, y, w, h, g);
    }

    public static void drawFrameRect(Graphics g, int x, int y, int w, int h) {
        drawFrame(x, y, w, h, g);
    }

    public static void drawDialogFrame(int x, int y, int w, int h, Graphics g) {
        drawFrame(x, y, w, h, g);
    }

    /** The standard framed box: panel fill, double edge. */
    public static void drawFrame(int x, int y, int w, int h, Graphics g) {
        fillPanel(x, y, w, h, PANEL, g);
        drawBorder(x, y, w, h, BORDER, g);
        drawBorder(x + 2, y + 2, w - 4, h - 4, HL_EDGE, g);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        drawFrame(x, y, w, h, g);
    }

    /** A framed box whose inside is filled with rgb; -1 leaves the inside as it is. */
    public static void drawFrame(int x, int y, int w, int h, int rgb, Graphics g) {
        if (rgb != -1) {
            fillPanel(x, y, w, h, rgb, g);
        }
        drawBorder(x, y, w, h, BORDER, g);
        drawBorder(x + 2, y + 2, w - 4, h - 4, HL_EDGE, g);
    }

    /** A box filled with fill, an outer edge and an inner edge. */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int fill, int outer, int inner) {
        fillPanel(x, y, w, h, fill, g);
        drawBorder(x, y, w, h, outer, g);
        if (w > 2 && h > 2) {
            drawBorder(x + 1, y + 1, w - 2, h - 2, inner, g);
        }
    }

    public static void drawBox(Graphics g, int x, int y, int w, int h, int fill, int outer, int inner) {
        drawFrame(g, x, y, w, h, fill, outer, inner);
    }

    public static void drawHighlight(Graphics g, int x, int y, int w, int h, int fill, int outer, int inner) {
        drawFrame(g, x, y, w, h, fill, outer, inner);
    }

    public static void drawSelection(Graphics g, int x, int y, int w, int h, int fill, int outer, int inner) {
        drawFrame(g, x, y, w, h, fill, outer, inner);
    }

    public static void draw(Graphics g, int x, int y, int w, int h, int fill, int outer, int inner) {
        drawFrame(g, x, y, w, h, fill, outer, inner);
    }

    /** The selection bar behind a list row. */
    public static void drawHighlight(Graphics g, int x, int y, int w, int h) {
        drawFrame(g, x, y, w, h, HL_FILL, HL_EDGE, HL_EDGE2);
    }

    public static void draw(Graphics g, int x, int y, int w, int h) {
        drawHighlight(g, x, y, w, h);
    }

    /** A selection rectangle; style 2 is the thick frame. */
    public static void drawSelection(int x, int y, int w, int h, byte style, Graphics g) {
        g.setColor(style == 2 ? GOLD : TEXT);
        g.drawRect(x, y, w - 1, h - 1);
        if (style == 2) {
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
        }
    }

    /** A framed box with a title row. */
    public static void drawTitledBox(Graphics g, String title, int x, int y, int w, int h) {
        drawFrame(x, y, w, h, g);
        drawText(title, x + (w >> 1), y + 4, Graphics.HCENTER, 0, GOLD, g);
    }

    public static void draw(String title, int x, int y, int w, int h, Graphics g) {
        drawTitledBox(g, title, x, y, w, h);
    }

    /** A frame (edges only) around the content area between the title and soft-key bars, over what is drawn there. */
    public static void drawBox(Graphics g) {
        drawBorder(0, 28, 240, 268, BORDER, g);
        drawBorder(2, 30, 236, 264, HL_EDGE, g);
    }

    /** A message in a box in the middle of the screen. */
    public static void drawBox(String text, Graphics g) {
        drawMessageBox(g, text, null, null);
    }

    /** Darkens the area (half-transparent black). */
    public static void dimArea(int x, int y, int w, int h, Graphics g) {
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = 0x80000000;
        }
        // As an image, which the clip bounds: MicroEmulator's drawRGB writes past the screen's edge.
        Image line = Image.createRGBImage(row, w, 1, true);
        for (int j = 0; j < h; j++) {
            g.drawImage(line, x, y + j, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    /** Ends an overlay drawn over the screen: the clip is the whole screen again. */
    public static void endOverlay(Graphics g) {
        resetClip(g);
    }

    public static void drawBackdrop(Graphics g) {
        fillPanel(0, 0, 240, 320, 0, g);
    }

    /** The background image over the whole screen, when loaded. */
    public static void drawBackground(Graphics g) {
        if (Config.backgroundImage != null) {
            drawPanel(Config.backgroundImage, 0, 0, 240, 320, g);
        }
    }

    // ---- title, soft keys, hints ----

    public static void drawTitle(String title, Graphics g) {
        fillPanel(0, 0, 240, 28, BAR, g);
        g.setColor(BORDER);
        g.drawLine(0, 27, 239, 27);
        drawText(title, 120, 14, Graphics.HCENTER | Graphics.VCENTER, 0, GOLD, g);
    }

    public static void drawTitle(String title, int y, Graphics g) {
        drawText(title, 120, y, Graphics.HCENTER, 0, GOLD, g);
    }

    public static void drawHeader(String title, Graphics g) {
        drawTitle(title, g);
    }

    public static void paintTitle(String title, Graphics g) {
        drawTitle(title, g);
    }

    public static void title(String title, Graphics g) {
        drawTitle(title, g);
    }

    public static void drawCaption(String title, Graphics g) {
        drawTitle(title, g);
    }

    /** A title at y with the field label and an input hint under it. */
    /**
     * The title at y and the soft-key labels (left label, right hint) in the bar at 296, where the
     * creation screen's other branch puts its "Phím # nhập tên" hint: the rows below the title
     * start one line height under it, so nothing else fits there.
     */
    public static void drawTitleWithHint(String title, int y, String label, String hint, Graphics g) {
        drawTitle(title, y, g);
        drawSoftKeys(label, hint, g);
    }

    /** The title bar and the soft-key labels. */
    public static void drawHeader(String title, String left, String right, Graphics g) {
        drawTitle(title, g);
        drawSoftKeys(left, right, g);
    }

    public static void drawFooter(String title, String left, String right, Graphics g) {
        drawHeader(title, left, right, g);
    }

    private static String label(byte index) {
        return index < 0 || index >= Config.actionLabels.length ? null : Config.actionLabels[index];
    }

    public static void drawSoftKeys(String left, String right, Graphics g) {
        fillPanel(0, 296, 240, 24, BAR, g);
        g.setColor(BORDER);
        g.drawLine(0, 296, 239, 296);
        if (left != null) {
            drawText(left, 4, 308, Graphics.LEFT | Graphics.VCENTER, 0, TEXT, g);
        }
        if (right != null) {
            drawText(right, 236, 308, Graphics.RIGHT | Graphics.VCENTER, 0, TEXT, g);
        }
    }

    public static void drawSoftKeys(byte left, byte right, Graphics g) {
        drawSoftKeys(label(left), label(right), g);
    }

    public static void drawSoftKey(byte left, byte right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void paintSoftKeys(byte left, byte right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawCommandBar(byte left, byte right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawTopBar(byte left, byte right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawTabs(byte left, byte right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawBackground(byte left, byte right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawFrame(byte left, byte right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void frame(byte left, byte right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawBar(byte left, byte right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawFooter(byte left, byte right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void draw(byte left, byte right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawSoftkeys(String left, String right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawSoftKeyLabels(String left, String right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawCommands(String left, String right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawButtons(String left, String right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawHelpButtons(String left, String right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    public static void drawFooter(String left, String right, Graphics g) {
        drawSoftKeys(left, right, g);
    }

    /** The client version at (x, y) in the soft-key bar of the title menu, vertically centred. */
    public static void drawFooter(int x, int y, Graphics g) {
        drawText("v" + Config.getVersion(), x, y, Graphics.LEFT | Graphics.VCENTER, 0, TEXT, g);
    }

    /** A key hint in the middle of the soft-key bar (e.g. "press 0 to check"). */
    public static void drawHint(String hint, Graphics g) {
        drawText(hint, 120, 308, Graphics.HCENTER | Graphics.VCENTER, 0, GOLD, g);
    }

    public static void drawNote(String hint, Graphics g) {
        drawHint(hint, g);
    }

    public static void drawNotice(String hint, Graphics g) {
        drawHint(hint, g);
    }

    public static void paintHint(String hint, Graphics g) {
        drawHint(hint, g);
    }

    public static void drawFooter(String hint, Graphics g) {
        drawHint(hint, g);
    }

    public static void drawButton(String hint, Graphics g) {
        drawHint(hint, g);
    }

    // ---- message and confirm boxes ----

    /** Text wrapped in a box centred on the screen, with the soft-key labels (null = none). */
    public static void drawMessageBox(Graphics g, String text, String left, String right) {
        String[] lines = StringUtil.wrap(text == null ? "" : text, 200);
        int h = lines.length * Config.lineHeight + 20;
        int y = 320 - h >> 1;
        drawFrame(10, y, 220, h, g);
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i], 120, y + 10 + i * Config.lineHeight, Graphics.HCENTER, -1, TEXT, g);
        }
        if (left != null || right != null) {
            drawSoftKeys(left, right, g);
        }
    }

    public static void drawConfirm(Graphics g, String text, String left, String right) {
        drawMessageBox(g, text, left, right);
    }

    public static void drawButtons(Graphics g, String text, String left, String right) {
        drawMessageBox(g, text, left, right);
    }

    public static void drawOptions(Graphics g, String text, String left, String right) {
        drawMessageBox(g, text, left, right);
    }

    public static void drawBox(Graphics g, String text, String left, String right) {
        drawMessageBox(g, text, left, right);
    }

    public static void drawMessage(Graphics g, String text, String left, String right) {
        drawMessageBox(g, text, left, right);
    }

    public static void drawStatusBox(Graphics g, String text, String left, String right) {
        drawMessageBox(g, text, left, right);
    }

    /** A titled help box with the soft-key labels. */
    public static void drawHelpDialog(String title, String left, String right, Graphics g) {
        drawMessageBox(g, title, StringUtil.isEmpty(left) ? null : left, StringUtil.isEmpty(right) ? null : right);
    }

    /** A confirm box with an extra gap of size pixels under the text. */
    public static void drawConfirmBox(Graphics g, String text, String left, String right, int size) {
        String[] lines = StringUtil.wrap(text, 200);
        int h = lines.length * Config.lineHeight + 20 + size;
        int y = 320 - h >> 1;
        drawFrame(10, y, 220, h, g);
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i], 120, y + 10 + i * Config.lineHeight, Graphics.HCENTER, -1, TEXT, g);
        }
        drawSoftKeys(left, right, g);
    }

    /** A message box whose soft keys are chosen by keys: 2 = left "confirm", 1 = right "back". */
    public static void drawMessage(Graphics g, String text, byte keys) {
        drawMessageBox(g, text, (keys & 2) != 0 ? Config.actionLabels[0] : null, (keys & 1) != 0 ? Config.actionLabels[1] : null);
    }

    public static void drawPopup(Graphics g, String text, byte keys) {
        drawMessage(g, text, keys);
    }

    public static void drawPrompt(Graphics g, String text, byte keys) {
        drawMessage(g, text, keys);
    }

    public static void drawBanner(Graphics g, String text, byte keys) {
        drawMessage(g, text, keys);
    }

    public static void drawTip(Graphics g, String text, byte keys) {
        drawMessage(g, text, keys);
    }

    public static void text(Graphics g, String text, byte keys) {
        drawMessage(g, text, keys);
    }

    public static void drawTextBox(Graphics g, String text, byte keys) {
        drawMessage(g, text, keys);
    }

    public static void drawNote(Graphics g, String text, byte keys) {
        drawMessage(g, text, keys);
    }

    public static void drawWrapped(Graphics g, String text, byte keys) {
        drawMessage(g, text, keys);
    }

    /** A scrollable text popup in a box, with the soft-key labels. */
    public static void drawPopup(Graphics g, PopupMenu popup, String left, String right) {
        int rows = Math.min(popup.getCount(), 8);
        int h = rows * Config.lineHeight + 16;
        int y = 320 - h >> 1;
        drawFrame(10, y, 220, h, g);
        popup.draw(16, y + 8, popup.scrollIndex, Math.min(popup.scrollIndex + rows, popup.getCount()), g, -1, false);
        drawSoftKeys(left, right, g);
    }

    /** A box at x of width w with wrapped text and a list of options under it; the option at index is highlighted. */
    public static void drawChoiceBox(short x, short w, String text, String[] options, short index, Graphics g) {
        String[] lines = StringUtil.wrap(text, w - 12);
        int lh = Config.lineHeight;
        int h = (lines.length + options.length) * lh + 24;
        int y = 320 - h >> 1;
        drawFrame(x, y, w, h, g);
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i], x + 6, y + 8 + i * lh, 0, -1, TEXT, g);
        }
        int oy = y + 16 + lines.length * lh;
        for (int i = 0; i < options.length; i++) {
            if (i == index) {
                drawHighlight(g, x + 4, oy + i * lh - 1, w - 8, lh + 2);
            }
            drawText(options[i], x + (w >> 1), oy + i * lh, Graphics.HCENTER, -1, i == index ? GOLD : TEXT, g);
        }
    }

    /** A pop-up list over the left soft key; the item at index is highlighted. */
    public static void drawMenu(Graphics g, String[] items, byte index) {
        int lh = Config.lineHeight + 4;
        int w = 0;
        for (int i = 0; i < items.length; i++) {
            w = Math.max(w, font().stringWidth(items[i]));
        }
        w += 20;
        int h = items.length * lh + 6;
        int y = 296 - h;
        drawFrame(0, y, w, h, g);
        for (int i = 0; i < items.length; i++) {
            if (i == index) {
                drawHighlight(g, 3, y + 3 + i * lh, w - 6, lh);
            }
            drawText(items[i], 10, y + 5 + i * lh, 0, -1, i == index ? GOLD : TEXT, g);
        }
    }

    public static void drawPopupMenu(Graphics g, String[] items, byte index) {
        drawMenu(g, items, index);
    }

    // ---- pagers and scroll bars ----

    /** "page/count" centred at (x, y) with arrows when there are more pages; page is 0-based. */
    public static void drawPageIndicator(Graphics g, int page, int count, int x, int y, boolean highlight) {
        if (count < 1) {
            count = 1;
        }
        String s = (page + 1) + "/" + count;
        int color = highlight ? GOLD : TEXT;
        drawText(s, x, y, Graphics.HCENTER | Graphics.VCENTER, -1, color, g);
        int half = (font().stringWidth(s) >> 1) + 8;
        g.setColor(color);
        if (page > 0) {
            g.fillTriangle(x - half, y, x - half + 5, y - 4, x - half + 5, y + 4);
        }
        if (page < count - 1) {
            g.fillTriangle(x + half, y, x + half - 5, y - 4, x + half - 5, y + 4);
        }
    }

    public static void drawPager(Graphics g, byte page, byte count, int x, int y, boolean highlight) {
        drawPageIndicator(g, page, count, x, y, highlight);
    }

    public static void drawCostBar(Graphics g, byte page, int count, int x, int y, boolean highlight) {
        drawPageIndicator(g, page, count, x, y, highlight);
    }

    public static void drawScroll(Graphics g, int page, short count, int x, int y, boolean highlight) {
        drawPageIndicator(g, page, count, x, y, highlight);
    }

    public static void drawScrollBar(Graphics g, byte page, short count, int x, int y, boolean highlight) {
        drawPageIndicator(g, page, count, x, y, highlight);
    }

    public static void paintPageInfo(Graphics g, int page, byte count, int x, int y, boolean highlight) {
        drawPageIndicator(g, page, count, x, y, highlight);
    }

    public static void drawList(Graphics g, int page, byte count, int x, int y, boolean highlight) {
        drawPageIndicator(g, page, count, x, y, highlight);
    }

    public static void drawItemIcon(Graphics g, byte page, byte count, int x, int y, boolean highlight) {
        drawPageIndicator(g, page, count, x, y, highlight);
    }

    /** A vertical scroll bar at x from y, h high, for count rows of which visible show from selected. */
    public static void drawScrollBar(int count, int visible, int selected, int x, int y, int h, Graphics g) {
        g.setColor(BAR);
        g.fillRect(x - 2, y, 4, h);
        if (count <= visible || count <= 0) {
            return;
        }
        int thumb = Math.max(6, h * visible / count);
        int pos = (h - thumb) * Math.min(selected, count - 1) / Math.max(1, count - 1);
        g.setColor(GOLD);
        g.fillRect(x - 2, y + pos, 4, thumb);
    }

    public static void drawPager(int count, int visible, int selected, int x, int y, int h, Graphics g) {
        drawScrollBar(count, visible, selected, x, y, h, g);
    }

    public static void draw(int count, int visible, int selected, int x, int y, int h, Graphics g) {
        drawScrollBar(count, visible, selected, x, y, h, g);
    }

    // ---- numbers and money ----

    /** A small number with its top-left corner at (x, y) (slot keys, "page / total" halves). */
    public static void drawNumber(int x, int y, int value, Graphics g) {
        drawText(String.valueOf(value), x, y, 0, 0, 16777215, g);
    }

    public static void drawPageNumber(int x, int y, int value, Graphics g) {
        drawNumber(x, y, value, g);
    }

    public static void draw(int x, int y, int value, Graphics g) {
        drawNumber(x, y, value, g);
    }

    /** A small number label (grid badges, tab and slot numbers). */
    public static void drawBadge(int x, int y, int value, Graphics g) {
        drawText(String.valueOf(value), x, y, 0, 0, 16777215, g);
    }

    public static void drawSlotNumber(int x, int y, int value, Graphics g) {
        drawBadge(x, y, value, g);
    }

    public static void drawTabNumber(int x, int y, int value, Graphics g) {
        drawBadge(x, y, value, g);
    }

    public static void drawCountdown(int seconds, Graphics g, int x, int y) {
        drawText(String.valueOf(seconds), x, y, 0, 0, GOLD, g);
    }

    /** Money (in copper) as text at (x, y); returns the width drawn. Right-aligned at x when alignRight. */
    public static int drawMoney(Graphics g, long money, int x, int y, boolean alignRight) {
        String s = Clock.format(money);
        drawText(s, x, y, alignRight ? Graphics.RIGHT : 0, -1, GOLD, g);
        return font().stringWidth(s);
    }

    /** An amount after its label: kind 0 is money in copper (shown in gold/silver/copper), other kinds (1 gift coins, 2 coins) the plain number. The icon, when given, goes first; colour -1 is the default. */
    public static void drawCurrency(Image icon, long amount, int x, int y, byte kind, int color, Graphics g) {
        if (icon != null) {
            g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
            x += icon.getWidth() + 2;
        }
        String s = kind == 0 ? Clock.format(amount) : String.valueOf(amount);
        drawText(s, x, y, 0, -1, color == -1 ? GOLD : color, g);
    }

    public static void drawAmount(Image icon, long amount, int x, int y, byte kind, int color, Graphics g) {
        drawCurrency(icon, amount, x, y, kind, color, g);
    }

    public static void drawImageAt(Image icon, long amount, int x, int y, byte kind, int color, Graphics g) {
        drawCurrency(icon, amount, x, y, kind, color, g);
    }

    public static void drawNumber(Image icon, long amount, int x, int y, byte kind, int color, Graphics g) {
        drawCurrency(icon, amount, x, y, kind, color, g);
    }

    public static void draw(Image icon, long amount, int x, int y, byte kind, int color, Graphics g) {
        drawCurrency(icon, amount, x, y, kind, color, g);
    }

    /** A label followed by an amount. */
    public static void drawPrice(Image icon, long amount, int x, int y, byte kind, int color, Graphics g, String label) {
        if (label != null) {
            drawText(label, x, y, 0, -1, TEXT, g);
            x += font().stringWidth(label);
        }
        drawCurrency(icon, amount, x, y, kind, color, g);
    }

    public static void draw(Image icon, long amount, int x, int y, byte kind, int color, Graphics g, String label) {
        drawPrice(icon, amount, x, y, kind, color, g, label);
    }

    /** An item's attribute lines: statNames[i] +value for each non-zero value; flagged ones (bit i of flags) in gold. */
    public static void drawAttributes(Graphics g, int x, int y, byte flags, byte[] values) {
        if (values == null) {
            return;
        }
        int row = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == 0) {
                continue;
            }
            String name = i < app.game.data.Actions.statNames.length ? app.game.data.Actions.statNames[i] : "";
            drawText(name + "+" + values[i], x, y + row * Config.lineHeight, 0, -1, i < 8 && (flags >> i & 1) != 0 ? GOLD : TEXT, g);
            row++;
        }
    }

    public static void draw(Graphics g, int x, int y, byte flags, byte[] values) {
        drawAttributes(g, x, y, flags, values);
    }

    // ---- images ----

    /** MIDP drawRegion with the source first (nothing when the image is missing). */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (img != null) {
            g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
        }
    }

    /** A source region drawn at (x, y), mirrored across and/or flipped upside down. */
    public static void drawImagePart(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, boolean flipX, boolean flipY) {
        int t = flipX ? (flipY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR) : (flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
        drawRegion(g, img, sx, sy, w, h, t, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawFlipped(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, boolean flipX, boolean flipY) {
        drawImagePart(g, img, sx, sy, w, h, x, y, flipX, flipY);
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, boolean flipX, boolean flipY) {
        drawImagePart(g, img, sx, sy, w, h, x, y, flipX, flipY);
    }

    /** The region (sx, sy, w, h) of img drawn at (x, y). */
    public static void drawImageRegion(Image img, int x, int y, int sx, int sy, int w, int h, Graphics g) {
        drawRegion(g, img, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawSprite(Image img, int x, int y, int sx, int sy, int w, int h, Graphics g) {
        drawImageRegion(img, x, y, sx, sy, w, h, g);
    }

    public static void drawRegion(Image img, int x, int y, int sx, int sy, int w, int h, Graphics g) {
        drawImageRegion(img, x, y, sx, sy, w, h, g);
    }

    public static void draw(Image img, int x, int y, int sx, int sy, int w, int h, Graphics g) {
        drawImageRegion(img, x, y, sx, sy, w, h, g);
    }

    /** A whole image at (x, y), mirrored and/or flipped. */
    public static void drawSprite(Graphics g, Image img, int x, int y, boolean flipX, boolean flipY) {
        if (img != null) {
            drawImagePart(g, img, 0, 0, img.getWidth(), img.getHeight(), x, y, flipX, flipY);
        }
    }

    /** The source region tiled over (x, y, w, h). */
    public static void drawTiled(Graphics g, Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int w, int h) {
        if (img == null || sw <= 0 || sh <= 0 || w <= 0 || h <= 0) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int ty = y; ty < y + h; ty += sh) {
            for (int tx = x; tx < x + w; tx += sw) {
                g.drawRegion(img, sx, sy, sw, sh, transform, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** An icon with its lower part darkened by shade fifths (0 or less: plain). */
    public static void drawShaded(Graphics g, Image img, int x, int y, int shade) {
        if (img == null) {
            return;
        }
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        if (shade > 0) {
            int h = img.getHeight() * Math.min(shade, 5) / 5;
            dimArea(x, y + img.getHeight() - h, img.getWidth(), h, g);
        }
    }

    public static void drawImageAt(Graphics g, Image img, int x, int y, int shade) {
        drawShaded(g, img, x, y, shade);
    }

    /** The region of img drawn in grey (a disabled icon). */
    public static void drawGrayed(Image img, Graphics g, int x, int y, int sx, int sy, int w, int h) {
        if (img == null) {
            return;
        }
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, sx, sy, w, h);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            int v = (((p >> 16) & 0xff) * 30 + ((p >> 8) & 0xff) * 59 + (p & 0xff) * 11) / 100;
            px[i] = (p & 0xff000000) | (v << 16) | (v << 8) | v;
        }
        // As an image, which the clip bounds: MicroEmulator's drawRGB writes past the screen's edge.
        g.drawImage(Image.createRGBImage(px, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** A downloaded icon by id (GameSession.cache), when present. */
    public static void drawIcon(int x, int y, short iconId, Graphics g) {
        Image img = (Image) GameSession.cache.get(String.valueOf(iconId));
        if (img != null) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** One of the small unit icons (Config.unitIconImgs) at (x, y). */
    public static void draw(int x, int y, Graphics g, byte kind) {
        if (kind >= 0 && kind < Config.unitIconImgs.length && Config.unitIconImgs[kind] != null) {
            g.drawImage(Config.unitIconImgs[kind], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawLogo(Graphics g) {
        fillPanel(0, 0, 240, 320, 0, g);
        if (Config.logoImg != null) {
            g.drawImage(Config.logoImg, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /** A status text under the logo (e.g. while connecting). */
    public static void drawProgress(Graphics g, String text) {
        drawText(text, 120, 250, Graphics.HCENTER, 0, TEXT, g);
    }

    /** The loading ball turning with time (eight frames across the image), centred. */
    public static void drawLoading(Graphics g, int time) {
        Image img = Config.loadingBallImg;
        if (img == null) {
            return;
        }
        int fw = img.getWidth() >> 3;
        if (fw <= 0) {
            return;
        }
        drawImageRegion(img, 120 - (fw >> 1), 160 - (img.getHeight() >> 1), (time & 7) * fw, 0, fw, img.getHeight(), g);
    }

    // ---- slots, cells and cursors (grid cells are 20x20, 21 px apart) ----

    public static void drawCell(int x, int y, Graphics g) {
        drawFrame(g, x, y, 21, 21, PANEL, BORDER, HL_EDGE);
    }

    public static void drawEmptyCell(int x, int y, Graphics g) {
        drawFrame(g, x, y, 20, 20, BAR, BORDER, BAR);
    }

    public static void drawDisabledCell(int x, int y, Graphics g) {
        drawEmptyCell(x, y, g);
        g.setColor(BORDER);
        g.drawLine(x + 3, y + 3, x + 16, y + 16);
        g.drawLine(x + 16, y + 3, x + 3, y + 16);
    }

    public static void drawEmptySlot(int x, int y, Graphics g) {
        drawEmptyCell(x, y, g);
    }

    public static void drawSlot(int x, int y, Graphics g) {
        drawCell(x, y, g);
    }

    public static void drawSlotFrame(int x, int y, Graphics g) {
        drawCell(x, y, g);
    }

    /** A 20x20 slot filled with fill; framed adds the edge in edge colour. */
    public static void drawSlotFrame(int x, int y, int fill, int edge, boolean framed, Graphics g) {
        fillPanel(x, y, 20, 20, fill, g);
        if (framed) {
            drawBorder(x, y, 20, 20, edge == 0 ? BORDER : edge, g);
        }
    }

    /** The 21x21 cursor around a cell: style 0 thin, 1 thick gold. */
    public static void drawCursor(int x, int y, byte style, Graphics g) {
        g.setColor(style == 0 ? TEXT : GOLD);
        g.drawRect(x, y, 21, 21);
        if (style != 0) {
            g.drawRect(x - 1, y - 1, 23, 23);
        }
    }

    /** A left/right arrow (dir 2 left, 3 right; 0 up, 1 down) bobbing by frame pixels. */
    public static void drawCorner(Graphics g, int x, int y, byte dir, int frame, int color) {
        g.setColor(color);
        int d = frame & 3;
        switch (dir) {
            case 0:
                g.fillTriangle(x, y - 4 - d, x - 4, y + 2 - d, x + 4, y + 2 - d);
                break;
            case 1:
                g.fillTriangle(x, y + 4 + d, x - 4, y - 2 + d, x + 4, y - 2 + d);
                break;
            case 2:
                g.fillTriangle(x - 4 - d, y, x + 2 - d, y - 4, x + 2 - d, y + 4);
                break;
            default:
                g.fillTriangle(x + 4 + d, y, x - 2 + d, y - 4, x - 2 + d, y + 4);
                break;
        }
    }

    /** A divider under a list header, with a marker at the chosen column (choice 0..3 of four). */
    public static void drawChoiceLine(Graphics g, int x, int y, byte choice, int color) {
        g.setColor(color == -1 ? BORDER : color);
        g.drawLine(x, y, 240 - x, y);
        if (choice >= 0) {
            int w = (240 - (x << 1)) >> 2;
            g.fillRect(x + (choice & 3) * w, y - 1, w, 3);
        }
    }

    /** A button with a centred label: style 0 normal, other styles highlighted. */
    public static void drawButton(int x, int y, String text, Graphics g, byte style) {
        int w = font().stringWidth(text) + 12;
        int h = Config.lineHeight + 4;
        if (style == 2) {
            x -= w >> 1;
        }
        drawFrame(g, x, y, w, h, style == 0 ? BAR : HL_FILL, BORDER, style == 0 ? BAR : HL_EDGE2);
        drawText(text, x + (w >> 1), y + 2, Graphics.HCENTER, -1, style == 0 ? TEXT : GOLD, g);
    }

    public static void drawLabel(int x, int y, String text, Graphics g, byte style) {
        drawButton(x, y, text, g, style);
    }

    public static void draw(int x, int y, String text, Graphics g, byte style) {
        drawButton(x, y, text, g, style);
    }

    /** A text field: box (x, y, w, h) with the text; framed in gold when focus equals index. */
    public static void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int focus, int index) {
        fillPanel(x, y, w, h, 0, g);
        drawBorder(x, y, w, h, focus == index ? GOLD : BORDER, g);
        drawText(text, x + 3, y + (h >> 1), Graphics.VCENTER, -1, 16777215, g);
    }

    public static void drawBox(Graphics g, String text, int x, int y, int w, int h, int focus, int index) {
        drawTextBox(g, text, x, y, w, h, focus, index);
    }

    public static void drawInputBox(Graphics g, String text, int x, int y, int w, int h, int focus, int index) {
        drawTextBox(g, text, x, y, w, h, focus, index);
    }

    public static void drawFieldBox(Graphics g, String text, int x, int y, int w, int h, int focus, int index) {
        drawTextBox(g, text, x, y, w, h, focus, index);
    }

    /** A login field: masked when secret; focused when index equals selected, with a caret blinking by tick. */
    public static void drawInputField(Graphics g, String text, int x, int y, int w, int h, int index, int selected, boolean secret, int tick) {
        String shown = text == null ? "" : text;
        if (secret) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) {
                sb.append('*');
            }
            shown = sb.toString();
        }
        drawTextBox(g, shown, x, y, w, h, index, selected);
        if (index == selected && (tick & 4) == 0) {
            int cx = x + 4 + font().stringWidth(shown);
            g.setColor(16777215);
            g.drawLine(cx, y + 3, cx, y + h - 4);
        }
    }

    /** A tab of width tabW at (tabX, y); the active tab is joined to the panel (x, y + tabH, w, h - tabH) under it. */
    public static void drawTab(Graphics g, String label, int x, int y, int w, int h, int tabX, int tabW, int tabH, boolean active, boolean highlight, boolean disabled) {
        if (active) {
            drawPanel(x, y + tabH - 1, w, h - tabH + 1, g);
        }
        drawFrame(g, tabX, y, tabW, tabH, active ? PANEL : BAR, BORDER, active ? HL_EDGE : BAR);
        int color = disabled ? 8947848 : (highlight ? GOLD : TEXT);
        drawText(label, tabX + (tabW >> 1), y + (tabH >> 1), Graphics.HCENTER | Graphics.VCENTER, -1, color, g);
    }

    public static void drawOptionButton(Graphics g, String label, int x, int y, int w, int h, int tabX, int tabW, int tabH, boolean active, boolean highlight, boolean disabled) {
        drawTab(g, label, x, y, w, h, tabX, tabW, tabH, active, highlight, disabled);
    }
}
