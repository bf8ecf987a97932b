/*
 * Decodes one effect record from bytes, then steps and draws it frame by frame. load fills the
 * type byte, offsets, frame count and the fields its mode needs. advanceFrame moves frameIndex
 * forward and, in mode 3, rerolls the shake offsets. drawFlipped draws according to the low nibble
 * of type and uses the owning actor's surface both for binding animations and for full-surface
 * fills. frameIndex starts at -1, so the first step or draw lands on frame 0, and release returns
 * any separately cached animation to DataCache.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectElement extends BaseElement {
    /**
     * The low nibble is the draw mode. Bit 16 flips vertically and bit 32 mirrors. With 8-bit
     * offsets, bits 64 and 128 mark negative X and Y.
     */
    public byte type;
    /**
     * The high nibble is the number of frames advanceFrame allows; mode 6 also reads the low
     * nibble.
     */
    public byte frameCount;
    private Part part;
    private Animation animation;
    private byte frameIndex = -1;
    /**
     * Stored as a byte, so 255 reads back as -1; draw code masks it with 255 and treats 255 as no
     * image.
     */
    private byte imageIndex = -1;
    /**
     * For modes 3 to 7, bits 0-1 are the ring step multiplier, bits 2-4 the base size and bits 5-7
     * the growth factor; masking with 7 undoes the sign extension of the byte.
     */
    private byte paramA;
    /**
     * The low nibble is the shake axis or segment count; the high nibble is how many colors load
     * reads.
     */
    private byte paramB;
    private byte sequenceIndex = -1;
    private int[] colors;

    private AnimatedActor screen;
    public short offsetX = 0;
    public short offsetY = 0;

    public EffectElement linked;
    private Animation altAnimation;

    public EffectElement() {
        this.kind = 5;
    }

    public final boolean load(AnimatedActor screen, Animation anim, byte[] data) {
        this.screen = screen;
        this.animation = anim;
        int pos = 0;

        this.type = data[pos++];
        int mode = this.type & 15;

        // Formats other than 5 and 2 carry no offset bytes, and the offsets keep their current
        // values.
        if (this.animation.format == 5) {
            // Độ lệch 16 bit
            this.offsetX = Config.readShort(data, pos);
            pos += 2;

            this.offsetY = Config.readShort(data, pos);
            pos += 2;
        } else if (this.animation.format == 2) {
            // Độ lệch 8 bit, bit dấu nằm trong type
            this.offsetX = (short) (data[pos++] & 255);
            this.offsetY = (short) (data[pos++] & 255);

            // Example: a stored X byte of 240 with bit 64 set becomes 240 - 256 = -16; without the
            // bit it stays 240.
            if ((this.type & 64) > 0) {
                this.offsetX = (short) (this.offsetX - 256);
            }

            if ((this.type & 128) > 0) {
                this.offsetY = (short) (this.offsetY - 256);
            }
        }

        this.frameCount = data[pos++];
        if (mode == 0) {
            // pos is not advanced after paramA because nothing else follows in this mode.
            byte partIndex = data[pos++];
            this.part = this.animation.parts[partIndex];
            this.paramA = data[pos];
        } else if (mode == 1) {
            this.imageIndex = (byte) data[pos];
        } else if (mode == 8) {
            // The two-byte id becomes its decimal string and is used as a DataCache key for a
            // separate animation; release hands it back.
            String cacheKey = String.valueOf(Config.readShort(data, pos));
            this.altAnimation = (Animation) DataCache.lookup(DataCache.cacheKind, cacheKey, false);
            pos += 2;
            this.imageIndex = (byte) data[pos];
        } else if (mode == 2) {
            // The top bit goes to paramA and the low seven bits to the sequence, so sequences 0 to
            // 127 are reachable.
            byte temp = data[pos];
            this.paramA = (byte) (temp >> 7 & 1);
            this.sequenceIndex = (byte) (temp & 127);
        } else {
            // Tham số cấu hình chung
            this.paramA = data[pos++];
            this.paramB = data[pos++];
            int colorCount;

            // Đọc danh sách màu (Bảng màu)
            this.colors = new int[colorCount = this.paramB >> 4 & 15];
            if (colorCount > 0) {
                for (int i = 0; i < colorCount; i++) {
                    this.colors[i] = Config.readInt(data, pos);
                    pos += 4;
                }
            }
        }

        return true;
    }

    public final void release() {
        this.screen = null;
        this.animation = null;

        // The alternate animation came from DataCache.lookup in load, so it goes back there before
        // the reference is dropped.
        if (this.altAnimation != null) {
            DataCache.release(this.altAnimation);
        }
        this.altAnimation = null;

        this.linked = null;
        // Resetting to -1 makes the next advanceFrame or draw start again at frame 0.
        this.frameIndex = -1;
        this.part = null;
        this.colors = null;
    }

    public final boolean advanceFrame() {
        // Example: with frameCount 0x40, the first four calls reach frames 0 to 3 and return true,
        // and the fifth returns false.
        this.frameIndex++;
        if (this.frameIndex >= (this.frameCount >> 4 & 15)) {
            // Kết thúc hiệu ứng
            return false;
        }

        int mode;
        if ((mode = this.type & 15) == 3) {
            // Rung: độ lệch ngẫu nhiên, đổi chiều mỗi khung
            int modifierValue = this.paramA >> 2 & 7;
            int subCount = this.paramB & 15;
            int radius = modifierValue >> 1;

            int offset0;
            // subCount 0 shakes vertically, 1 horizontally, 2 diagonally with equal signs and 3
            // diagonally with opposite signs; any other value leaves the offsets as they are.
            // These writes replace the offsets read by load.
            if (subCount == 0) {
                offset0 = Clock.randomInRange(modifierValue - radius, modifierValue + radius);
                this.offsetX = (short) Clock.randomInRange(-radius, radius);
                if (this.frameIndex % 2 == 0) {
                    this.offsetY = (short) offset0;
                } else {
                    this.offsetY = (short) (-offset0);
                }
            } else if (subCount == 1) {
                offset0 = Clock.randomInRange(modifierValue - radius, modifierValue + radius);
                this.offsetY = (short) Clock.randomInRange(-radius, radius);
                if (this.frameIndex % 2 == 0) {
                    this.offsetX = (short) offset0;
                } else {
                    this.offsetX = (short) (-offset0);
                }
            } else if (subCount == 2) {
                offset0 = Clock.randomInRange(modifierValue - radius, modifierValue + radius);
                int offset2 = Clock.randomInRange(modifierValue - radius, modifierValue + radius);
                if (this.frameIndex % 2 == 0) {
                    this.offsetX = (short) offset0;
                    this.offsetY = (short) offset2;
                } else {
                    this.offsetX = (short) (-offset0);
                    this.offsetY = (short) (-offset2);
                }
            } else if (subCount == 3) {
                offset0 = Clock.randomInRange(modifierValue - radius, modifierValue + radius);
                int offset2 = Clock.randomInRange(modifierValue - radius, modifierValue + radius);
                if (this.frameIndex % 2 == 0) {
                    this.offsetX = (short) offset0;
                    this.offsetY = (short) (-offset2);
                } else {
                    this.offsetX = (short) (-offset0);
                    this.offsetY = (short) offset2;
                }
            }
        }

        return true;
    }

    public final boolean drawAt(Graphics graphics, int x, int y) {
        return this.drawFlipped(graphics, x, y, false, false);
    }

    /**
     * Returns true only when mode 4 fills the surface this frame; every other mode returns false
     * even after drawing.
     */
    public final boolean drawFlipped(Graphics graphics, int x, int y, boolean flipX, boolean flipY) {
        int mode;
        boolean hasRendered = false;
        Surface s = this.screen.surface;

        if (this.frameIndex == -1) {
            this.frameIndex = 0;
        }

        mode = this.type & 15;

        // Tính toán điều chỉnh độ lệch hình ảnh do lật
        boolean mirrorFlag = (this.type & 32) > 0;
        boolean verticalFlag = (this.type & 16) > 0;
        // The offsets are negated in place for this draw and restored at the end, so flips never
        // build up across calls.
        short savedOffsetX = this.offsetX;
        short savedOffsetY = this.offsetY;
        this.offsetX = flipX ? (short) (-this.offsetX) : this.offsetX;
        this.offsetY = flipY ? (short) (-this.offsetY) : this.offsetY;

        // A requested flip toggles the record's own flip bit, so flipping an already mirrored
        // effect draws it unmirrored.
        boolean finalMirrorFlag = flipX ? !mirrorFlag : mirrorFlag;
        boolean finalVerticalFlag = flipY ? !verticalFlag : verticalFlag;

        if (mode == 0) {
            // Vẽ Part
            this.part.draw(graphics, this.paramA & 255, x + this.offsetX, y + this.offsetY, finalMirrorFlag, finalVerticalFlag, (byte) 0);
        } else if (mode == 1) {
            // Vẽ ảnh tĩnh
            if (((this.imageIndex & 255) != 255) && this.animation.isLoaded()) {
                // The animation is bound to the surface only for this one draw call.
                this.animation.bind(s);
                this.animation.draw(graphics, this.imageIndex & 255, x + this.offsetX, y + this.offsetY, finalMirrorFlag, finalVerticalFlag, null, (byte) 0, null);
                this.animation.unbind();
            }
        } else if (mode == 8) {
            // Vẽ ảnh tĩnh (Tệp riêng)
            if (((this.imageIndex & 255) != 255) && this.animation.isLoaded()) {
                this.altAnimation.bind(s);
                this.altAnimation.draw(graphics, this.imageIndex & 255, x + this.offsetX, y + this.offsetY, finalMirrorFlag, finalVerticalFlag, null, (byte) 0, null);
                this.altAnimation.unbind();
            }
        } else if (mode == 2) {
            // Vẽ chuỗi hoạt ảnh theo khung hiện tại
            this.animation.bind(s);
            // frameIndex picks the frame inside the chosen sequence, so the sequence plays as
            // advanceFrame steps.
            this.animation.draw(graphics, this.sequenceIndex, this.frameIndex, x + this.offsetX, y + this.offsetY, finalMirrorFlag, finalVerticalFlag, null, (byte) 0);
            this.animation.unbind();
        } else if (mode == 4) {
            // Vẽ khối màu nhấp nháy
            int colorCount;
            if ((colorCount = this.colors.length) > 0) {
                if (colorCount == 1) {
                    // Hiệu ứng khối màu đơn "nhấp nháy"
                    if (this.frameIndex % 2 == 0) {
                        graphics.setColor(this.colors[0]);
                        graphics.fillRect(s.x, s.y, s.width, s.height);
                        hasRendered = true;
                    }
                } else {
                    // Nhiều khối màu (nhấp nháy vòng quanh)
                    int colorOffset = this.frameIndex % colorCount;
                    graphics.setColor(this.colors[colorOffset]);
                    graphics.fillRect(s.x, s.y, s.width, s.height);
                    hasRendered = true;
                }
            }
        } else if (mode == 5) {
            // Vẽ các quạt cung tròn màu, góc tăng dần theo khung
            int baseSize = this.paramA >> 2 & 7;
            int segments = this.paramB & 15;
            int effectMode = this.paramA >> 5 & 7;
            int colorCount;

            if ((colorCount = this.colors.length) > 0 && segments > 0) {
                // The arcs are centred on the offsets alone, not on x and y, and their radius
                // comes from ChatController.radius.
                int radius = ChatController.radius;
                int startX = this.offsetX - radius;
                int startY = this.offsetY - radius;

                // Segment starts are spread evenly, e.g. 90 degrees apart for 4. Example: baseSize
                // 3, effectMode 2 and frameIndex 1 give growth 2 and arcAngle 2 * (3 + 2 * 2 / 2)
                // = 10 degrees.
                int step = 360 / segments;
                int startAngle = 0;
                int growth = this.frameIndex + 1;
                int arcAngle = growth * (baseSize + growth * effectMode / 2);

                for (int i = 0; i < segments; i++) {
                    int colorOffset = i % colorCount;
                    graphics.setColor(this.colors[colorOffset]);
                    graphics.fillArc(startX, startY, radius << 1, radius << 1, startAngle, arcAngle);
                    startAngle += step;
                }
            }
        } else if (mode == 6) {
            // Cột sáng có đáy hình elip
            int baseSize = this.paramA >> 2 & 7;
            int segments = this.paramB & 15;
            int effectMode = this.paramA >> 5 & 7;
            int radiusMultiplier = this.paramA & 3;
            int requiredFrames = this.frameCount & 15;
            int colorCount;

            if ((colorCount = this.colors.length) > 0 && radiusMultiplier > 0) {
                // row picks the ring and col the sub-step within it. Example: multiplier 2 and
                // frameIndex 5 give row 2 and col 1, so the drawn rings have steps 6, 4 and 2.
                int row = this.frameIndex / radiusMultiplier;
                int col = this.frameIndex % radiusMultiplier;

                // After the clamp, later frames only cycle col within the last ring instead of
                // adding rings.
                if (row >= segments) row = segments - 1;

                // Records whose low frame nibble is below AnimatedActor.priorityThreshold draw
                // every ring up to the current one; others draw only the current ring.
                if (requiredFrames < AnimatedActor.priorityThreshold) {
                    // Vẽ tối đa tất cả các vòng tròn đến vòng tròn hiện tại
                    for (int i = row; i >= 0; i--) {
                        int step = i * radiusMultiplier + col + 1;
                        int shapeSize = step * (baseSize + step * effectMode / 2);

                        int colorOffset = i % colorCount;
                        graphics.setColor(this.colors[colorOffset]);
                        // Each ring is a 200-pixel column ending at y + offsetY plus a lower
                        // half-ellipse of the same width and half that height; the -180 sweep runs
                        // clockwise from 3 o'clock through the bottom.
                        graphics.fillRect(x + this.offsetX - shapeSize, y - 200 + this.offsetY, shapeSize << 1, 200);
                        graphics.fillArc(x + this.offsetX - shapeSize, y + this.offsetY - shapeSize / 2, shapeSize << 1, shapeSize, 0, -180);
                    }
                } else {
                    // Vẽ vòng tròn hiện tại
                    int step = row * radiusMultiplier + col + 1;
                    int shapeSize = step * (baseSize + step * effectMode / 2);
                    int colorOffset = row % colorCount;
                    graphics.setColor(this.colors[colorOffset]);
                    graphics.fillRect(x + this.offsetX - shapeSize, y - 200 + this.offsetY, shapeSize << 1, 200);
                    graphics.fillArc(x + this.offsetX - shapeSize, y + this.offsetY - shapeSize / 2, shapeSize << 1, shapeSize, 0, -180);
                }
            }
        } else if (mode == 7) {
            // Vòng gợn sóng
            int baseSize = this.paramA >> 2 & 7;
            int segments = this.paramB & 15;
            int effectMode = this.paramA >> 5 & 7;
            int radiusMultiplier = this.paramA & 3;
            int colorCount;

            if ((colorCount = this.colors.length) > 0 && radiusMultiplier > 0) {
                // Unlike mode 6, row is not clamped; up to segments outlines are drawn from the
                // current ring inward, stopping after ring 0.
                int row = this.frameIndex / radiusMultiplier;
                int col = this.frameIndex % radiusMultiplier;

                int i = row;
                // Vẽ từ vòng hiện tại vào trong
                for (int n = 0; n < segments; n++) {
                    int step = i * radiusMultiplier + col + 1;
                    int shapeSize = step * (baseSize + step * effectMode / 2);

                    int colorOffset = i % colorCount;
                    graphics.setColor(this.colors[colorOffset]);

                    // The second ellipse is 2 pixels wider on each side and 1 taller, which
                    // thickens the outline.
                    graphics.drawArc(x + this.offsetX - shapeSize, y + this.offsetY - shapeSize / 2, shapeSize << 1, shapeSize, 0, 360);
                    graphics.drawArc(x + this.offsetX - shapeSize - 2, y + this.offsetY - shapeSize / 2 - 1, (shapeSize << 1) + 4, shapeSize + 2, 0, 360);

                    if (--i < 0) {
                        break;
                    }
                }
            }
        }
        this.offsetX = savedOffsetX;
        this.offsetY = savedOffsetY;
        return hasRendered;
    }
}
