/*
 * Lets the user preview edge fading on the shared PhotoCanvas image, then either commit it or go
 * back with the image unchanged. The constructor picks a starting fade width of one eighth of the
 * image's shorter side and a slider scale, then builds the first preview. Each slider touch or
 * drag, and each * or # key, sets fadeWidth, rebuilds the preview from model.image with
 * applyEdgeFade and repaints. Done copies the preview into model.image and shows the model again,
 * while cancel only shows the model; showCanvas puts this screen on the display.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Previews an image with faded edges. The fade width is set with a slider or the * and # keys.
 */
final class FadeCanvas extends Canvas {

    /**
     * Shared canvas whose image, icons and background colour are read here, and whose image is
     * replaced when the fade is accepted.
     */
    private PhotoCanvas model = null;
    private Display display = null;
    /**
     * Faded copy rebuilt from model.image whenever fadeWidth changes, so model.image stays unfaded
     * until the user accepts.
     */
    private Image preview = null;

    private int fadeWidth = 0;
    /**
     * Fade pixels per pixel of slider travel, so the full slider track spans 0 to maxFadeWidth.
     */
    private double fadeScale = 0.0;
    private int maxFadeWidth = 0;

    /**
     * Slider marker position; it starts at 0 and only pointer input moves it.
     */
    private int sliderY = 0;

    /**
     * For a 240x160 image on a 320-pixel-high screen with a 40-pixel cancel icon: fadeWidth =
     * 160/8 = 20, maxFadeWidth = 80, fadeScale = 80/280 ≈ 0.286.
     */
    FadeCanvas(Mobil_Photoshop application, PhotoCanvas model, Display display) {
        this.setFullScreenMode(true);
        this.model = model;
        this.display = display;

        if (this.model.image.getWidth() > this.model.image.getHeight()) {
            this.fadeWidth = this.model.image.getHeight() / 8;
            this.maxFadeWidth = this.model.image.getHeight() / 2;
            this.fadeScale = (double)maxFadeWidth / (getHeight() - this.model.cancelIcon.getHeight()) ;
        } else {
            this.fadeWidth = this.model.image.getWidth() / 8;
            this.maxFadeWidth = this.model.image.getWidth() / 2;
            this.fadeScale = (double)maxFadeWidth / (getHeight() - this.model.cancelIcon.getHeight());
        }

        this.preview = applyEdgeFade(this.model.image, this.fadeWidth);
    }

    public final void showCanvas() {
        this.display.setCurrent(this);
    }

    /**
     * Returns a new image whose four edge bands have alpha ramped toward 0 at the border; corners
     * pass through two loops, so they take the lower of both ramps.
     */
    private static Image applyEdgeFade(Image image, int width) {
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        int[] imgRGB;
        Image imgWithFade;

        imgRGB = new int[imgWidth * imgHeight];
        image.getRGB(imgRGB, 0, imgWidth, 0, 0, imgWidth, imgHeight);

        // Alpha step per pixel into the band; with width 10 the step is 25.5.
        double scale = 255.0 / width;

        //fade upper edge
        for (int x = 0; x < imgWidth; x++) {
            for (int y = 0; y < width; y++) {
                int alpha = (imgRGB[(y * imgWidth + x)] & 0xFF000000) >>> 24;

                int red = (imgRGB[(y * imgWidth + x)] >> 16) & 0xFF;
                int green = (imgRGB[(y * imgWidth + x)] >> 8) & 0xFF;
                int blue = imgRGB[(y * imgWidth + x)] & 0xFF;

                // The ramp alpha is capped by the pixel's current alpha, so fading never makes a
                // pixel more opaque; with width 10, row 4 gets at most (int)(4 * 25.5) = 102.
                if ((alpha = (int)(y * scale)) > ((imgRGB[(y * imgWidth + x)] & 0xFF000000) >>> 24))
                    alpha = ((imgRGB[(y * imgWidth + x)] & 0xFF000000) >>> 24);
                imgRGB[(y * imgWidth + x)] = (red << 16) + (green << 8) + blue + (alpha << 24);
            }
        }

        //fade bottom edge
        for (int x = 0; x < imgWidth; x++) {
            // Starts width + 1 rows above the bottom, so the ramp counts down from 255 at the
            // inner row.
            for (int y = imgHeight - width - 1; y < imgHeight; y++) {
                int alpha = (imgRGB[(y * imgWidth + x)] & 0xFF000000) >>> 24;

                int red = (imgRGB[(y * imgWidth + x)] >> 16) & 0xFF;
                int green = (imgRGB[(y * imgWidth + x)] >> 8) & 0xFF;
                int blue = imgRGB[(y * imgWidth + x)] & 0xFF;

                // With width 10 the start row is imgHeight - 11, so the last row gets 255 -
                // (int)(10 * 25.5) = 0.
                if ((alpha = 255 - (int)((y - (imgHeight - width - 1)) * scale)) > ((imgRGB[(y * imgWidth + x)] & 0xFF000000) >>> 24))
                    alpha = ((imgRGB[(y * imgWidth + x)] & 0xFF000000) >>> 24);
                imgRGB[(y * imgWidth + x)] = (red << 16) + (green << 8) + blue + (alpha << 24);
            }
        }

        //fade left edge
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < imgHeight; y++) {
                int alpha = (imgRGB[(y * imgWidth + x)] & 0xFF000000) >>> 24;

                int red = (imgRGB[(y * imgWidth + x)] >> 16) & 0xFF;
                int green = (imgRGB[(y * imgWidth + x)] >> 8) & 0xFF;
                int blue = imgRGB[(y * imgWidth + x)] & 0xFF;

                if ((alpha = (int)(x * scale)) > ((imgRGB[(y * imgWidth + x)] & 0xFF000000) >>> 24))
                    alpha = ((imgRGB[(y * imgWidth + x)] & 0xFF000000) >>> 24);
                imgRGB[(y * imgWidth + x)] = (red << 16) + (green << 8) + blue + (alpha << 24);
            }
        }

        // fade right edge
        for (int x = imgWidth - width - 1; x < imgWidth; x++) {
            for (int y = 0; y < imgHeight; y++) {
                int alpha = (imgRGB[(y * imgWidth + x)] & 0xFF000000) >>> 24;

                int red = (imgRGB[(y * imgWidth + x)] >> 16) & 0xFF;
                int green = (imgRGB[(y * imgWidth + x)] >> 8) & 0xFF;
                int blue = imgRGB[(y * imgWidth + x)] & 0xFF;

                if ((alpha = 255 - (int)((x - (imgWidth - width - 1)) * scale)) > ((imgRGB[(y * imgWidth + x)] & 0xFF000000) >>> 24))
                    alpha = ((imgRGB[(y * imgWidth + x)] & 0xFF000000) >>> 24);
                imgRGB[(y * imgWidth + x)] = (red << 16) + (green << 8) + blue + (alpha << 24);
            }
        }

        // The true flag makes the computed alpha channel part of the new image.
        imgWithFade = Image.createRGBImage(imgRGB, imgWidth, imgHeight, true);

        return imgWithFade;
    }

    public final void paint(Graphics g) {
        g.setColor(model.backgroundRed, model.backgroundGreen, model.backgroundBlue);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(preview, getWidth()/2, getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);

        g.drawImage(model.doneIcon, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(model.cancelIcon, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);

        // The slider is drawn only on touch devices, since only pointer events move it.
        if (hasPointerEvents()) {
            g.setColor(200, 200, 200);
            g.fillRect(getWidth() - 6, 0, 6, getHeight() - model.cancelIcon.getHeight());

            g.setColor(0, 0, 200);
            g.fillRect(getWidth() - 5, 1, 4, getHeight() - model.cancelIcon.getHeight() - 2);

            g.setColor(200, 200, 200);
            // Marker triangle points at the slider track at sliderY.
            g.fillTriangle(getWidth() - 6, sliderY, getWidth() - 10, sliderY - 4, getWidth() - 10, sliderY + 4);
        }

        //draw a tip label
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Hint label for the * and # keys, centred along the bottom edge between the two icons.
        int wStringWidth = f.stringWidth("*、#键");
        g.setColor(255, 255, 255);
        g.drawString("*、#键", getWidth() / 2 - wStringWidth/2, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
    }

    public final void pointerDragged(int x, int y) {
        //slider
        if (x >= getWidth() - 7 && x <= getWidth() && y > 0 && y <= getHeight() - model.cancelIcon.getHeight()) {
            sliderY = y;
            // Maps slider position to fade width; with fadeScale 0.286, y = 141 gives (int)(140 *
            // 0.286) = 40.
            this.fadeWidth = (int)((y - 1) * this.fadeScale);
            preview = applyEdgeFade(model.image, this.fadeWidth);

            repaint();
        }
    }

    public final void pointerPressed(int x, int y) {
        // The done region is checked first, then cancel, then the slider strip, whose y range ends
        // above the cancel icon so the two never overlap.
        if (x >= 0 && x <= model.doneIcon.getWidth() && y >= getHeight() - model.doneIcon.getHeight() && y <= getHeight()) {
            // Accepting replaces the model's image with the faded preview, so a later fade starts
            // from this result.
            model.image = preview;
            model.repaint();
            display.setCurrent(model);
        } else if (x >= getWidth() - model.cancelIcon.getWidth() && x <= getWidth() && y >= getHeight() - model.cancelIcon.getHeight() && y <= getHeight()) {
            display.setCurrent(model);
        } else if (x >= getWidth() - 7 && x <= getWidth() && y > 0 && y <= getHeight() - model.cancelIcon.getHeight()) {
            //slider
            this.fadeWidth = (int)((y - 1) * this.fadeScale);
            sliderY = y;
            preview = applyEdgeFade(model.image, this.fadeWidth);

            repaint();
        }
    }

    /**
     * Soft keys mirror the done and cancel icons; * and # change the fade width one pixel at a
     * time.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7: // right soft key
                display.setCurrent(model);
                break;
            case -6: // left soft key
                model.image = preview;
                model.repaint();
                display.setCurrent(model);
                break;
            case Canvas.KEY_STAR:
                this.fadeWidth--;
                if (fadeWidth < 0)
                    fadeWidth = 0;

                preview = applyEdgeFade(model.image, this.fadeWidth);
                break;
            case Canvas.KEY_POUND:
                this.fadeWidth++;
                // Keeps fadeWidth at most half the shorter image side, the same limit as
                // maxFadeWidth.
                if (fadeWidth > model.image.getWidth() / 2 || fadeWidth > model.image.getHeight() / 2) {
                    if (model.image.getWidth() > model.image.getHeight())
                        this.fadeWidth = model.image.getHeight() / 2;
                    else
                        this.fadeWidth = model.image.getWidth() / 2;
                }
                preview = applyEdgeFade(model.image, this.fadeWidth);
                break;
            default:
                break;
        }

        // Repaints after every key, including ones that leave this screen.
        repaint();
    }
}
