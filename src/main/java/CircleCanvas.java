/*
 * Cuts a circular region out of the document image and makes it the new document image. The
 * document image is centred on screen, and a translucent brush disc marks a cursor circle
 * (centerX, centerY, radius) in screen coordinates. Keys move and resize the circle, clamping it
 * inside the image and vibrating when a limit is hit. On -6 the pixels inside the circle are
 * copied into a new image, 2r pixels square, which replaces the document image before control
 * returns to the document. keyRepeated sends held keys through the same path.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CircleCanvas extends Canvas {
    private PhotoCanvas document = null;
    private Display display = null;
    /**
     * Overlay drawn centred on the cursor; it is rebuilt whenever the radius changes.
     */
    private Image brush = null;
    private int centerX = 0;
    private int centerY = 0;
    /**
     * Set in the constructor to a quarter of the smaller image side; the star key keeps it at
     * least 1.
     */
    private int radius = 0;

    // Builds a translucent filled circle of the given radius
    private static Image createCircleImage(int circleRadius, int red, int green, int blue, int alpha) {
        // (2r)*(2r) = 4r² pixels, row-major with row length 2r. Multiplication binds before the
        // shift, so the index (y*r<<1)+x is y*2r+x.
        int[] pixels = new int[circleRadius * 4 * circleRadius];

        for (int x = 0; x < circleRadius * 2; ++x) {
            for (int y = 0; y < circleRadius * 2; ++y) {
                // Pixels within r of (r, r) get one fixed ARGB value, and the rest stay 0 and
                // fully transparent, so the square's corners vanish.
                if (Math.sqrt((x - circleRadius) * (x - circleRadius) + (y - circleRadius) * (y - circleRadius)) <= circleRadius) {
                    pixels[(y * circleRadius << 1) + x] = 1879048192;
                } else {
                    pixels[(y * circleRadius << 1) + x] = 0;
                }
            }
        }

        return Image.createRGBImage(pixels, circleRadius * 2, circleRadius * 2, true);
    }

    public final void show() {
        this.display.setCurrent(this);
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(document.backgroundRed, document.backgroundGreen, document.backgroundBlue);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.drawImage(document.image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        // The brush is centred on the cursor, and a grey outline at the exact radius is drawn over
        // it.
        graphics.drawImage(brush, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        graphics.setColor(200, 200, 200);
        graphics.drawArc(centerX - radius, centerY - radius, 2 * radius, 2 * radius, 0, 360);

        if (document.gradientBar != null) {
            graphics.drawImage(document.gradientBar, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        }

        graphics.drawImage(document.doneIcon, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawImage(document.cancelIcon, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        graphics.setColor(255, 255, 255);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        // The hint width is padded by 10 before halving, so the hint sits 5 pixels left of exact
        // centre.
        int hintWidth = font.stringWidth("*,# keys") + 10;
        // Status line: cursor screen coordinates on the left, hint in the middle, radius on the
        // right.
        graphics.drawString(centerX + ":" + centerY, document.doneIcon.getWidth() + 2, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("*,# keys", getWidth() / 2 - hintWidth / 2, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("Radius= " + radius, getWidth() - document.cancelIcon.getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -6:
                // Cut the circle under the cursor out of the document image
                int circleX = this.centerX - (getWidth() / 2 - document.image.getWidth() / 2);
                // Converts the cursor from screen to image coordinates by subtracting the top-left
                // corner of the centred image, using the same centring as paint.
                int offsetY = this.centerY - (getHeight() / 2 - document.image.getHeight() / 2);
                int r = this.radius;
                Image sourceImage = document.image;
                int sourceWidth = sourceImage.getWidth();
                int sourceHeight = sourceImage.getHeight();
                int[] sourcePixels = new int[sourceWidth * sourceHeight];
                // The output is 2r pixels square; entries the circle test rejects stay 0 and
                // transparent.
                int[] circlePixels = new int[r * 4 * r];
                sourceImage.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);

                for (int x = 0; x < r * 2; ++x) {
                    for (int y = 0; y < r * 2; ++y) {
                        // Distance is measured from (r-1, r-1) and truncated to an int before the
                        // comparison with r. Example: for r 10 at local (0, 0), sqrt(81+81) ≈ 12.7
                        // becomes 12, which is more than 10, so the pixel is skipped.
                        if ((int) Math.sqrt((x - (r - 1)) * (x - (r - 1)) + (y - (r - 1)) * (y - (r - 1))) <= r) {
                            // Local (x, y) reads image column x + circleX - r and row y + offsetY
                            // - r, so the square's top-left corner is the centre minus r. Example:
                            // r 10 at image (50, 60) maps local (0, 0) to (40, 50).
                            int alpha = (sourcePixels[(y + offsetY - r) * sourceWidth + x + circleX - r] & -16777216) >>> 24;
                            circlePixels[(y << 1) * r + x] = ((sourcePixels[(y + offsetY - r) * sourceWidth + x + circleX - r] >> 16 & 255) << 16)
                                    + ((sourcePixels[(y + offsetY - r) * sourceWidth + x + circleX - r] >> 8 & 255) << 8)
                                    + (sourcePixels[(y + offsetY - r) * sourceWidth + x + circleX - r] & 255) + (alpha << 24);
                        }
                    }
                }

                // Replaces the document image with the cut-out. There is no break, so execution
                // falls into -7 and shows the document.
                this.document.image = Image.createRGBImage(circlePixels, r * 2, r * 2, true);
            case -7:
                this.display.setCurrent(this.document);
                break;
            default:
                break;
            case -4:
                // Arrow keys move by the document's moveStep. Passing an edge vibrates for 200 ms
                // and snaps the centre back, so the circle touches that edge.
                this.centerX += document.moveStep;
                if (this.centerX > getWidth() / 2 + document.image.getWidth() / 2 - this.radius) {
                    this.display.vibrate(200);
                    this.centerX = getWidth() / 2 + document.image.getWidth() / 2 - this.radius;
                }
                break;
            case -3:
                this.centerX -= document.moveStep;
                if (this.centerX < getWidth() / 2 - document.image.getWidth() / 2 + this.radius) {
                    this.display.vibrate(200);
                    this.centerX = getWidth() / 2 - document.image.getWidth() / 2 + this.radius;
                }
                break;
            case -2:
                this.centerY += document.moveStep;
                if (this.centerY > getHeight() / 2 + document.image.getHeight() / 2 - this.radius) {
                    this.display.vibrate(200);
                    this.centerY = getHeight() / 2 + document.image.getHeight() / 2 - this.radius;
                }
                break;
            case -1:
                this.centerY -= document.moveStep;
                // The upward bound uses <=, so reaching the limit exactly also vibrates.
                if (this.centerY <= getHeight() / 2 - document.image.getHeight() / 2 + this.radius) {
                    this.display.vibrate(200);
                    this.centerY = getHeight() / 2 - document.image.getHeight() / 2 + this.radius;
                }
                break;
            case KEY_POUND:
                // Pound grows the radius by 1. If any side would leave the image, it vibrates and
                // undoes the change; otherwise it rebuilds the brush.
                ++this.radius;
                if (this.centerY + this.radius > getHeight() / 2 + document.image.getHeight() / 2) {
                    this.display.vibrate(200);
                    --this.radius;
                } else if (this.centerY - this.radius < getHeight() / 2 - document.image.getHeight() / 2) {
                    this.display.vibrate(200);
                    --this.radius;
                } else if (this.centerX - this.radius < getWidth() / 2 - document.image.getWidth() / 2) {
                    this.display.vibrate(200);
                    --this.radius;
                } else if (this.centerX + this.radius > getWidth() / 2 + document.image.getWidth() / 2) {
                    this.display.vibrate(200);
                    --this.radius;
                } else {
                    this.brush = createCircleImage(this.radius, 0, 0, 0, 112);
                }
                break;
            case KEY_STAR:
                // Star shrinks the radius with a floor of 1, vibrates at the floor, and always
                // rebuilds the brush.
                --this.radius;
                if (this.radius <= 0) {
                    this.display.vibrate(200);
                    this.radius = 1;
                }

                this.brush = createCircleImage(this.radius, 0, 0, 0, 112);
        }
        this.repaint();
    }

    public final void keyRepeated(int keyCode) {
        // A held key repeats keyPressed, so moves and resizes repeat at the device's repeat rate.
        this.keyPressed(keyCode);
    }

    CircleCanvas(Mobil_Photoshop app, PhotoCanvas photoCanvas, Display targetDisplay) {
        this.setFullScreenMode(true);
        document = photoCanvas;
        this.display = targetDisplay;
        // The cursor starts at the screen centre, which is also the centre of the drawn image.
        // Example radius: a 160x120 image gives 120 / 4 = 30.
        this.centerX = getWidth() / 2;
        this.centerY = getHeight() / 2;
        if (document.image.getWidth() > document.image.getHeight()) {
            this.radius = document.image.getHeight() / 4;
        } else {
            this.radius = document.image.getWidth() / 4;
        }

        this.brush = createCircleImage(this.radius, 0, 0, 0, 112);
    }
}
