/*
 * Previews a sine-wave distortion of the shared document image and lets the user commit or discard
 * it. The constructor fixes the axis through mode. Each number key in keyPressed rebuilds the
 * preview by calling warpImage on the document's current image with the stored amplitude and
 * offset, so the settings change but warps never stack on each other. paint draws only the
 * preview, over the document's background colour and bottom bar. The document image is replaced
 * only by the -6 key, while -7 returns to the document and leaves it unchanged.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class WaveCanvas extends Canvas {
    private PhotoCanvas document = null;
    private Display display = null;
    /**
     * Passed to warpImage as the wave height, the largest pixel shift to either side of the rest
     * position. The keys keep it at zero or above.
     */
    private int offset = 0;
    /**
     * Passed to warpImage as the wave count, the number of full sine periods across the image. The
     * keys keep it at zero or above; at zero the period is infinite, the step is 0, and every
     * pixel moves by the same amount.
     */
    private int amplitude = 8;
    /**
     * What paint shows. It starts as the document image and reaches the document only when the
     * change is committed.
     */
    private Image preview = null;

    /**
     * A value of 1 warps columns vertically and 2 warps rows horizontally; keyPressed ignores
     * every key for any other value.
     */
    private int mode;

    public final void show() {
        this.display.setCurrent(this);
    }

    // Displaces pixels along a sine wave: mode 1 shifts columns vertically, mode 2 shifts rows horizontally.
    private static Image warpImage(Image source, int waveCount, int waveHeight, int mode) {
        int w = source.getWidth();
        int h = source.getHeight();
        // Reads all source pixels into one row-major array, so pixel (x, y) is at x + y * w.
        int[] srcPixels = new int[w * h];
        source.getRGB(srcPixels, 0, w, 0, 0, w, h);
        int[] dstPixels = null;
        double waveCycleStep = 0.0D;

        if (mode == 1) {
            // The radian step per pixel is 2π divided by the period length. Example: width 120 and
            // 8 waves give a 15-pixel period, so the step is about 0.419 and column 15 is back at
            // phase zero.
            waveCycleStep = 6.2831853D / ((double) w / (1.0D * (double) waveCount));
            // The warped axis grows by 2*waveHeight, so a shift between -waveHeight and
            // +waveHeight, plus waveHeight, never goes negative. Destination pixels that no source
            // pixel lands on stay 0, which is fully transparent.
            dstPixels = new int[w * (2 * waveHeight + h)];
        } else if (mode == 2) {
            waveCycleStep = 6.2831853D / ((double) h / (1.0D * (double) waveCount));
            dstPixels = new int[h * (w + 2 * waveHeight)];
        }
        int newX, newY, alpha, red, green, blue;
        if (mode == 1) {
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    alpha = srcPixels[x + y * w] >> 24;
                    red = (srcPixels[x + y * w] >> 16) & 0xFF;
                    green = (srcPixels[x + y * w] >> 8) & 0xFF;
                    blue = srcPixels[x + y * w] & 0xFF;
                    newX = x;
                    // Example: with waveHeight 3, column 0 has sin 0, so newY = y + 3; crests
                    // reach y + 6 and troughs reach y. The cast truncates toward zero.
                    newY = (int) (y + waveHeight * Math.sin(x * waveCycleStep) + waveHeight);
                    // Repacks the channels. Alpha was taken with a signed shift, and shifting it
                    // back left by 24 restores the same top byte.
                    dstPixels[newX + newY * w] = (red << 16) + (green << 8) + blue + (alpha << 24);
                }
            }
        } else if (mode == 2) {
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    alpha = srcPixels[x + y * w] >> 24;
                    red = (srcPixels[x + y * w] >> 16) & 0xFF;
                    green = (srcPixels[x + y * w] >> 8) & 0xFF;
                    blue = srcPixels[x + y * w] & 0xFF;
                    newX = (int) (x + waveHeight * Math.sin(y * waveCycleStep) + waveHeight);
                    newY = y;
                    // The row stride is the widened width w + 2*waveHeight, which matches the
                    // image created for mode 2 below.
                    dstPixels[newX + y * (w + 2 * waveHeight)] = (red << 16) + (green << 8) + blue + (alpha << 24);
                }
            }
        }
        Image result = null;
        if (mode == 1)
            result = Image.createRGBImage(dstPixels, w, h + (waveHeight << 1), true);
        else if (mode == 2)
            result = Image.createRGBImage(dstPixels, w + 2 * waveHeight, h, true);

        return result;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(document.backgroundRed, document.backgroundGreen, document.backgroundBlue);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // Anchor 3 is HCENTER | VCENTER, so the preview stays centred as warping changes its size.
        graphics.drawImage(preview, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        if (document.gradientBar != null) {
            graphics.drawImage(document.gradientBar, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        }

        // The done icon sits bottom-left and the cancel icon bottom-right; the hint text starts 2
        // pixels right of the done icon.
        graphics.drawImage(document.doneIcon, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawImage(document.cancelIcon, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        graphics.setColor(255, 255, 255);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        int redoWidth = font.stringWidth("重做");
        graphics.drawString("试试7、9、*、#键", document.doneIcon.getWidth() + 2, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        // Centred label: half its measured width is subtracted from the screen centre.
        graphics.drawString("重做", getWidth() / 2 - redoWidth / 2, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
    }

    public final void keyPressed(int keyCode) {
        if (mode == 1) {
            switch (keyCode) {
                case -7:
                    this.display.setCurrent(document);
                    break;
                case -6:
                    // -6 commits the preview into the document, repaints the document and shows
                    // it.
                    document.image = this.preview;
                    document.repaint();
                    display.setCurrent(document);
                    break;
                case -5:
                    // -5 exists in mode 1 only. It drops the warp by restoring the document image
                    // and resetting amplitude to 8 and offset to 0, the same values the fields
                    // start with.
                    this.preview = document.image;
                    this.amplitude = 8;
                    this.offset = 0;
                    break;
                case KEY_STAR:
                    // Star (42) and pound (35) raise and lower the offset, and 7 (55) and 9 (57)
                    // raise and lower the amplitude. Each case rebuilds from document.image, not
                    // from the current preview.
                    ++this.offset;
                    this.preview = warpImage(document.image, this.amplitude, this.offset, 1);
                    break;
                case KEY_POUND:
                    --this.offset;
                    if (this.offset < 0) {
                        this.offset = 0;
                    }
                    this.preview = warpImage(document.image, this.amplitude, this.offset, 1);
                    break;
                case KEY_NUM7:
                    ++this.amplitude;
                    this.preview = warpImage(document.image, this.amplitude, this.offset, 1);
                    break;
                case KEY_NUM9:
                    --this.amplitude;
                    if (this.amplitude < 0) {
                        this.amplitude = 0;
                    }
                    this.preview = warpImage(document.image, this.amplitude, this.offset, 1);
            }
            // Repaints after every key, including keys no case handles.
            this.repaint();
        } else if (mode == 2) {
            switch (keyCode) {
                case -7:
                    this.display.setCurrent(document);
                    break;
                case -6:
                    document.image = this.preview;
                    document.repaint();
                    display.setCurrent(document);
                    break;
                case KEY_STAR:
                    ++this.offset;
                    // Same keys as mode 1 except the reset key, with the stored mode passed
                    // through to warpImage.
                    this.preview = warpImage(document.image, this.amplitude, this.offset, mode);
                    break;
                case KEY_POUND:
                    --this.offset;
                    if (this.offset < 0) {
                        this.offset = 0;
                    }
                    this.preview = warpImage(document.image, this.amplitude, this.offset, mode);
                    break;
                case KEY_NUM7:
                    ++this.amplitude;
                    this.preview = warpImage(document.image, this.amplitude, this.offset, mode);
                    break;
                case KEY_NUM9:
                    --this.amplitude;
                    if (this.amplitude < 0) {
                        this.amplitude = 0;
                    }
                    this.preview = warpImage(document.image, this.amplitude, this.offset, mode);
            }
            this.repaint();
        }
    }

    WaveCanvas(Mobil_Photoshop app, PhotoCanvas photoCanvas, Display targetDisplay, int mode) {
        // Full-screen mode is set before anything is drawn. The preview starts as the document
        // image, so paint shows it unwarped until a key changes a setting.
        this.setFullScreenMode(true);
        document = photoCanvas;
        display = targetDisplay;
        this.preview = document.image;
        this.mode = mode;
    }
}
