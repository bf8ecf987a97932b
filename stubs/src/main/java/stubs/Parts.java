package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in's figure parts (data kind 0), plain blocks it draws itself: hair, face and body.
 * Part ids: hair 100 + style id, face 200 + style id, body 300 + sect * 2 + gender; style ids are
 * gender * 10 + 1..STYLES. A look is 12 part ids: hair at 0, body at 1, face at 11 (the indices
 * CharacterScreen changes). A record is laid out as the client's SkillItem reads it: short frame
 * count, per frame short x, y, w, h and the top-left offset from the feet, then int PNG length + PNG.
 */
final class Parts {
    static final int SECTS = 6, STYLES = 3;
    private static final int[] SECT_COLORS = {0x3060c0, 0xc03030, 0x30a050, 0x8040b0, 0xd0a020, 0x606060};
    private static final int[] HAIR_COLORS = {0x202020, 0x6b3e1e, 0xc0c0c8};
    private static final int SKIN = 0xf0c8a0;
    private static final Map<Integer, byte[]> records = new HashMap<Integer, byte[]>();

    static int styleId(int gender, int i) {
        return gender * 10 + i + 1;
    }

    static int hairPart(int styleId) {
        return 100 + styleId;
    }

    static int facePart(int styleId) {
        return 200 + styleId;
    }

    static int bodyPart(int sect, int gender) {
        return 300 + sect * 2 + gender;
    }

    /** The 12 part ids of a figure; a style id of another gender falls back to the first style. */
    static short[] look(int sect, int gender, int hairId, int faceId) {
        short[] look = new short[12];
        look[0] = (short) hairPart(valid(gender, hairId));
        look[1] = (short) bodyPart(sect, gender);
        look[11] = (short) facePart(valid(gender, faceId));
        return look;
    }

    private static int valid(int gender, int styleId) {
        return styleId > gender * 10 && styleId <= gender * 10 + STYLES ? styleId : styleId(gender, 0);
    }

    /** The record of part id, or an empty record when the id is none of the stand-in's parts. */
    static synchronized byte[] record(int id) throws IOException {
        byte[] r = records.get(id);
        if (r == null) {
            records.put(id, r = draw(id));
        }
        return r;
    }

    private static byte[] draw(int id) throws IOException {
        int style = id % 100, gender = style / 10, i = style % 10 - 1;
        BufferedImage img;
        int ax, ay;
        if (id >= 100 && id < 200 && i >= 0 && i < STYLES && gender < 2) {
            img = block(16, 8, HAIR_COLORS[i]);
            ax = -8;
            ay = -48;
        } else if (id >= 200 && id < 300 && i >= 0 && i < STYLES && gender < 2) {
            img = new BufferedImage(12, 6, BufferedImage.TYPE_INT_ARGB);
            fill(img, 2, 1 + i % 2, 2, 2, 0x000000);
            fill(img, 8, 1 + i % 2, 2, 2, 0x000000);
            fill(img, 5, 4, 2, 1, gender == 0 ? 0x803020 : 0xe04060);
            ax = -6;
            ay = -38;
        } else if (id >= 300 && id < 300 + SECTS * 2) {
            img = new BufferedImage(20, 40, BufferedImage.TYPE_INT_ARGB);
            fill(img, 4, 0, 12, 12, SKIN);
            fill(img, 0, 12, 20, 28, SECT_COLORS[(id - 300) / 2]);
            ax = -10;
            ay = -40;
        } else {
            return new byte[0];
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        short[] frame = {0, 0, (short) img.getWidth(), (short) img.getHeight(), (short) ax, (short) ay};
        for (short v : frame) {
            out.writeShort(v);
        }
        out.writeInt(png.size());
        png.writeTo(out);
        out.flush();
        return bytes.toByteArray();
    }

    private static BufferedImage block(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        fill(img, 0, 0, w, h, rgb);
        return img;
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int j = y; j < y + h; j++) {
            for (int k = x; k < x + w; k++) {
                img.setRGB(k, j, 0xff000000 | rgb);
            }
        }
    }
}
