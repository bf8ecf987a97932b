/*
 * Draws skinned menu pieces from a few loaded images. drawPiece looks up an id in drawCommands to
 * get an image slot, a style and a frameSpecs row. It then draws the image whole, lays out a
 * nine-patch through drawFrame, or stretches a bar by tiling its middle between edge caps.
 * setGraphics must be called and the needed slot loaded first: slots 0 to 3 by loadMenuImages,
 * slot 4 by loadBubbleImage. releaseMenuImages empties slots 0 to 3 only.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Vẽ khung và nút giao diện từ ảnh menu
 */
public final class UiSkinRenderer {

    /**
     * Each row holds source geometry. Nine-patch rows read {srcW, srcH, left, top, right, bottom},
     * while bar styles read index 0 as the source width and index 2 as the edge width. As bytes,
     * all values stay at or below 127.
     */
    private byte[][] frameSpecs;
    /**
     * Each row is {image slot, style, frameSpecs row}, and the id passed to drawPiece is the row
     * index.
     */
    private byte[][] drawCommands;
    private Graphics graphics;
    private Image[] images;
    private static UiSkinRenderer instance;

    UiSkinRenderer() {
        // Rows 0 and 1 hold only four values, enough for the bar styles but not for drawFrame,
        // which reads six.
        this.frameSpecs = new byte[][]{{35, 0, 34, 35}, {127, 0, 115, 127}, {81, 75, 24, 24, 50, 30}, {30, 30, 10, 10, 20, 20}};
        this.drawCommands = new byte[][]{{0, 4, 1}, {1, 2, 2}, {2, 4, 0}, {3, 4, 0}, {4, 2, 3}};
        this.images = new Image[5];
    }

    public static UiSkinRenderer getInstance() {
        if (instance == null)
            instance = new UiSkinRenderer();
        return instance;
    }

    public final void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public final void loadMenuImages() {
        this.images[0] = Clock.loadImage("/menu_title_bg.png");
        this.images[1] = Clock.loadImage("/menu_frame.png");
        this.images[2] = Clock.loadImage("/menu_btn_sel.png");
        this.images[3] = Clock.loadImage("/menu_btn.png");
    }

    public final void loadBubbleImage() {
        this.images[4] = Clock.loadImage("/bubble_bg.png");
    }

    public final void releaseMenuImages() {
        this.images[0] = null;
        this.images[1] = null;
        this.images[2] = null;
        this.images[3] = null;
    }

    /**
     * Kiểu mẫu vẽ:
     * 0: Vẽ ảnh đầy đủ
     * 1: Vẽ viền ninepatch, không vẽ phần giữa
     * 2: Vẽ ninepatch, phần giữa lát ảnh
     * 3: Vẽ ninepatch, phần giữa tô màu
     * 4-7: Vẽ thanh kéo giãn
     */
    public final void drawPiece(byte id, int x, int y, int width, int height) {
        // Unknown ids draw nothing. The image slot itself is not checked, so it must already be
        // loaded.
        if (id < 0 || id >= this.drawCommands.length)
            return;

        byte[] mapping = this.drawCommands[id];
        Image image = this.images[mapping[0]];
        byte style = mapping[1];

        switch (style) {
            case 0:
                this.graphics.drawImage(image, x, y, 0);
                break;
            case 1:
            case 2:
                // The style value doubles as drawFrame's fill argument, so style 3 passes a color
                // instead; a color equal to 1 or 2 would be read as those modes.
                this.drawFrame(image, this.frameSpecs[mapping[2]], style, x, y, width, height);
                break;
            case 3:
                int fillColor = 16776960;
                this.drawFrame(image, this.frameSpecs[mapping[2]], fillColor, x, y, width, height);
                break;
            case 4: {
                // Horizontal bar: the image's left edgeA columns form the left cap, and a mirrored
                // copy anchored TOP|RIGHT at x + width forms the right cap. Example with row 0
                // {35, 0, 34, 35}: width 100 tiles the 1-pixel middle column across 32 pixels
                // between two 34-pixel caps.
                byte[] specA = this.frameSpecs[mapping[2]];
                byte edgeA = specA[2];
                byte srcWA = specA[0];
                int heightA = image.getHeight();

                // A bar no wider than the source is drawn as two halves of width / 2 + 1. Width 30
                // draws 16 pixels from each side, overlapping by 2, and the extra pixel covers odd
                // widths.
                if (width <= srcWA) {
                    int halfWidth = width / 2 + 1;

                    this.graphics.drawRegion(image, 0, 0, halfWidth, heightA,
                        0, x, y, 0);
                    this.graphics.drawRegion(image, 0, 0, halfWidth, heightA,
                        Sprite.TRANS_MIRROR, x + width, y, Graphics.TOP | Graphics.RIGHT);
                    break;
                }

                Draw.drawTiled(this.graphics, image,
                    edgeA, 0,
                    srcWA - edgeA, heightA,
                    0, x + edgeA, y,
                    width - (edgeA << 1), heightA);
                this.graphics.drawRegion(image, 0, 0, edgeA, heightA,
                    0, x, y, 0);
                this.graphics.drawRegion(image, 0, 0, edgeA, heightA,
                    Sprite.TRANS_MIRROR, x + width, y, Graphics.TOP | Graphics.RIGHT);
                break;
            }

            case 5: {
                // Tiles the first frameSpecs[modeB][2] columns across the width left after the
                // tail, then draws the remaining source columns at the right end, so the bar ends
                // in the image's own right edge.
                byte modeB = mapping[2];
                int heightB = image.getHeight();

                Draw.drawTiled(this.graphics, image,
                    0, 0,
                    this.frameSpecs[modeB][2], heightB,
                    0, x, y,
                    width - (this.frameSpecs[modeB][0] - this.frameSpecs[modeB][2]), heightB);
                this.graphics.drawRegion(image,
                    this.frameSpecs[modeB][2], 0,
                    this.frameSpecs[modeB][0] - this.frameSpecs[modeB][2], heightB,
                    0, x + width - (this.frameSpecs[modeB][0] - this.frameSpecs[modeB][2]), y,
                    Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 6: {
                byte modeC = mapping[2];
                byte indent = this.frameSpecs[modeC][3];
                int imgW = image.getWidth();
                int imgH = image.getHeight();

                // Draws only when the cap is narrower than indent, lies inside the image, and
                // width exceeds (imgW - (indent - cap)) << 1, since shift binds tighter than the
                // comparison; otherwise nothing is drawn.
                if (this.frameSpecs[modeC][2] < indent && width > imgW - (indent - this.frameSpecs[modeC][2]) << 1
                    && this.frameSpecs[modeC][2] > 0 && this.frameSpecs[modeC][2] < imgW) {

                    // From left to right: cap, tiled filler, the centre piece ending at the
                    // midpoint, its mirror starting there, the filler again, and the mirrored cap
                    // ending one pixel short of x + width.
                    this.graphics.drawRegion(image,
                        0, 0,
                        this.frameSpecs[modeC][2], imgH,
                        0, x, y,
                        Graphics.TOP | Graphics.LEFT);

                    if (indent < imgW) {
                        Draw.drawTiled(this.graphics, image,
                            this.frameSpecs[modeC][2], 0,
                            indent - this.frameSpecs[modeC][2], imgH,
                            0, x + this.frameSpecs[modeC][2], y,
                            (width >> 1) - this.frameSpecs[modeC][2] - (imgW - indent), imgH);
                    }
                    
                    if (indent < imgW) {
                        this.graphics.drawRegion(image,
                            indent, 0,
                            imgW - indent, imgH,
                            0, x + (width >> 1) - (imgW - indent), y,
                            Graphics.TOP | Graphics.LEFT);
                        this.graphics.drawRegion(image,
                            indent, 0,
                            imgW - indent, imgH,
                            Sprite.TRANS_MIRROR, x + (width >> 1), y,
                            Graphics.TOP | Graphics.LEFT);
                    }

                    if (indent < imgW) {
                        Draw.drawTiled(this.graphics, image,
                            this.frameSpecs[modeC][2], 0,
                            indent - this.frameSpecs[modeC][2], imgH,
                            0, x + (width >> 1) + (imgW - indent), y,
                            (width >> 1) - this.frameSpecs[modeC][2] - (imgW - indent), imgH);
                    }

                    this.graphics.drawRegion(image,
                        0, 0,
                        this.frameSpecs[modeC][2], imgH,
                        Sprite.TRANS_MIRROR, x + width - this.frameSpecs[modeC][2] - 1, y,
                        Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 7: {
                byte modeD = mapping[2];
                byte edgeD = this.frameSpecs[modeD][2];
                byte heightD = this.frameSpecs[modeD][1];
                int imageW = image.getWidth();

                // Vertical bar: rows edgeD to heightD are tiled down the height between the caps,
                // and the bottom cap is the top cap flipped vertically by TRANS_MIRROR_ROT180 and
                // anchored BOTTOM|LEFT at y + height.
                Draw.drawTiled(this.graphics, image,
                    0, edgeD,
                    imageW, heightD - edgeD,
                    0, x, y + edgeD,
                    imageW, height - (edgeD << 1));
                this.graphics.drawRegion(image,
                    0, 0,
                    imageW, edgeD,
                    0, x, y,
                    0);
                this.graphics.drawRegion(image,
                    0, 0,
                    imageW, edgeD,
                    Sprite.TRANS_MIRROR_ROT180, x, y + height,
                    Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    // fill: 1 = không vẽ phần giữa, 2 = lát ảnh phần giữa, giá trị khác là màu tô phần giữa
    private final void drawFrame(Image image, byte[] spec, int fill, int x, int y, int width, int height) {
        // right and bottom mark where the source centre ends, so the right border is srcW - right
        // wide and the bottom border srcH - bottom tall. Example with row 2 {81, 75, 24, 24, 50,
        // 30}: the centre source is 26 by 6, and a 200 by 100 area gets a 145 by 31 centre at (x +
        // 24, y + 24).
        byte left = spec[2];
        byte top = spec[3];
        byte right = spec[4];
        byte bottom = spec[5];
        byte srcW = spec[0];
        byte srcH = spec[1];

        // The centre is drawn first so that the borders and corners drawn afterwards cover its
        // edges.
        if (fill != 1) {
            if (fill == 2) {
                Draw.drawTiled(this.graphics, image, left, top,
                    right - left, bottom - top, 0,
                    x + left, y + top,
                    width - left - (srcW - right),
                    height - top - (srcH - bottom));
            } else {
                this.graphics.setColor(fill);
                this.graphics.fillRect(x + left, y + top,
                    width - left - (srcW - right),
                    height - top - (srcH - bottom));
            }
        }

        // The top and bottom borders tile along the centre's width, and the left and right borders
        // tile down its height.
        Draw.drawTiled(this.graphics, image, left, 0,
            right - left, top, 0,
            x + left, y,
            width - left - (srcW - right), top);
        Draw.drawTiled(this.graphics, image, left, bottom,
            right - left, srcH - bottom, 0,
            x + left, y + height - (srcH - bottom),
            width - left - (srcW - right), srcH - bottom);
        Draw.drawTiled(this.graphics, image, 0, top,
            left, bottom - top, 0,
            x, y + top,
            left, height - top - (srcH - bottom));
        Draw.drawTiled(this.graphics, image, right, top,
            srcW - right, bottom - top, 0,
            x + width - (srcW - right), y + top,
            srcW - right, height - top - (srcH - bottom));

        // Corners are drawn last and unscaled; the right and bottom corners are anchored to x +
        // width and y + height so they end exactly at the frame's edge.
        this.graphics.drawRegion(image,
            0, 0,
            left, top,
            0, x, y,
            0);
        this.graphics.drawRegion(image,
            right + 0, 0,
            srcW - right, top,
            0, x + width, y,
            Graphics.TOP | Graphics.RIGHT);
        this.graphics.drawRegion(image,
            0, bottom + 0,
            left, srcH - bottom,
            0, x, y + height,
            Graphics.BOTTOM | Graphics.LEFT);
        this.graphics.drawRegion(image,
            right + 0, bottom + 0,
            srcW - right, srcH - bottom,
            0, x + width, y + height,
            Graphics.BOTTOM | Graphics.RIGHT);
    }
}
