/*
 * Full-screen picker for a triangle on the editor's picture, which it then tints with the accent
 * colour. The picture is drawn centred, and the arrow keys move a crosshair cursor over it,
 * clamped to the picture's on-screen bounds. Three Select presses fix the three vertices. After
 * the third press, the points are shifted into image coordinates and applyTriangleMask replaces
 * the PhotoCanvas image. The right softkey returns to the editor without changes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SelectionCanvas extends Canvas {

    private PhotoCanvas editor = null;
    private Display display = null;
    /**
     * The start and end fields hold screen coordinates of the first two fixed points. They become
     * image coordinates only when the mask is applied.
     */
    private int startX = 0;
    private int startY = 0;
    private int endX = 0;
    private int endY = 0;
    { this.setFullScreenMode(true); } // full screen before the sizes below are read, as the rest of the class uses them
    private int cursorX = this.getWidth() / 2;
    private int cursorY = this.getHeight() / 2;
    /**
     * startSet and triangleMode form a three-step state: no point fixed, then the start fixed,
     * then the start and second point fixed. paint and the Select key both branch on this state.
     */
    private boolean triangleMode = false;
    private boolean startSet = false;

    public final void show() {
        display.setCurrent(this);
    }

    /**
     * The >= tests make a tie pick the earlier argument, and one branch always matches, so the 0
     * default is never returned. For example, (3, 7, 7) gives 7.
     */
    private static int maxOf3(int x, int y, int z) {
        int max = 0;
        if (x >= y && x >= z) {
            max = x;
        } else if (y >= x && y >= z) {
            max = y;
        } else if (z >= x && z >= y) {
            max = z;
        }
        return max;
    }

    private static int minOf3(int x, int y, int z) {
        int min = 0;
        if (x <= y && x <= z) {
            min = x;
        } else if (y <= x && y <= z) {
            min = y;
        } else if (z <= x && z <= y) {
            min = z;
        }
        return min;
    }

    /**
     * Blends the colour into every pixel inside the triangle and returns a new image, reading the
     * input only. The points are image coordinates and must lie inside the picture. Points that
     * share their x values or their y values cover no pixel, and the image is returned as it is.
     */
    private Image applyTriangleMask(Image image, int x1, int y1, int x2, int y2, int x3, int y3, int red, int green, int blue, int alpha) {

        int width = image.getWidth();
        int height = image.getHeight();
        int[] sourcePixels = new int[width * height];
        image.getRGB(sourcePixels, 0, width, 0, 0, width, height);
        // The bounding box is max minus min, so the far column and row are left out. For example,
        // x values 10, 50 and 30 give width 40, covering columns 10 to 49.
        int maskWidth = maxOf3(x1, x2, x3) - minOf3(x1, x2, x3);
        int maskHeight = maxOf3(y1, y2, y3) - minOf3(y1, y2, y3);
        if (maskWidth == 0 || maskHeight == 0) {
            return image;
        }
        Image mask = Image.createImage(maskWidth, maskHeight);
        Graphics g = mask.getGraphics();
        // Filling with the complement first means the background never equals the triangle colour,
        // because 255 - c equals c for no integer c. The comparison below therefore picks out
        // exactly the triangle's pixels.
        g.setColor(255 - red, 255 - green, 255 - blue);
        g.fillRect(0, 0, maskWidth, maskHeight);
        g.setColor(red, green, blue);
        g.fillTriangle(x1 - minOf3(x1, x2, x3), y1 - minOf3(y1, y2, y3), x2 - minOf3(x1, x2, x3), y2 - minOf3(y1, y2, y3), x3 - minOf3(x1, x2, x3), y3 - minOf3(y1, y2, y3));
        int[] sharedPixels = new int[maskWidth * maskHeight];
        mask.getRGB(sharedPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
        // The alpha argument doubles as blend strength, so 128 gives about 0.502.
        double opacity = alpha / 255.0;
        for (int i = 0; i < maskWidth; i++) {
            for (int j = 0; j < maskHeight; j++) {
                // The index maps mask cell (i, j) to the source pixel at (minX + i, minY + j) in
                // the row-major array.
                int a = (sourcePixels[(minOf3(y1, y2, y3) + j) * width + i + minOf3(x1, x2, x3)] & 0xFF000000) >>> 24;
                int r = sourcePixels[(minOf3(y1, y2, y3) + j) * width + i + minOf3(x1, x2, x3)] >> 16 & 0xFF;
                int gr = sourcePixels[(minOf3(y1, y2, y3) + j) * width + i + minOf3(x1, x2, x3)] >> 8 & 0xFF;
                int bl = sourcePixels[(minOf3(y1, y2, y3) + j) * width + i + minOf3(x1, x2, x3)] & 0xFF;
                int m = sharedPixels[j * maskWidth + i] >> 16 & 0xFF;
                int n = sharedPixels[j * maskWidth + i] >> 8 & 0xFF;
                int o = sharedPixels[j * maskWidth + i] & 0xFF;
                if (m == red && n == green && o == blue) {
                    // Each channel moves toward the target by opacity. With opacity 0.5, red 200
                    // moving toward 0 becomes 100, and the alpha byte moves toward alpha itself.
                    sourcePixels[(minOf3(y1, y2, y3) + j) * width + i + minOf3(x1, x2, x3)] = (((int) (r * (1.0 - opacity) + m * opacity) << 16) + ((int) (gr * (1.0 - opacity) + n * opacity) << 8) + (int) (bl * (1.0 - opacity) + o * opacity) + ((int) (a * (1.0 - opacity) + alpha * opacity) << 24));
                }
            }
        }
        return image.createRGBImage(sourcePixels, width, height, true);
    }

    public final void paint(Graphics g) {
        // Anchor 3 (HCENTER | VCENTER) centres the picture, so its top-left corner sits at half
        // the canvas size minus half the picture size. The key handlers use this same offset for
        // clamping and conversion.
        g.setColor(this.editor.backgroundRed, this.editor.backgroundGreen, this.editor.backgroundBlue);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(this.editor.image, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(255, 0, 0);
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawLine(this.cursorX, 0, cursorX, this.getHeight());
        g.setColor(0, 0, 255);
        g.drawLine(0, this.cursorY, this.getWidth(), this.cursorY);

        // Before any point is fixed, a small cross marks the cursor. After the first point, a line
        // runs from it to the cursor. After the second, a filled triangle previews the shape with
        // the cursor as its third vertex.
        if (!this.startSet) {
            g.setColor(255, 0, 0);
	    // Draw a cross
            g.drawLine(this.cursorX - 2, this.cursorY - 2, cursorX + 2, this.cursorY + 2);
            g.drawLine(this.cursorX, 0, cursorX, this.getHeight());
            g.setColor(0, 0, 255);
	    // Draw a cross
            g.drawLine(this.cursorX - 2, this.cursorY + 2, cursorX + 2, this.cursorY - 2);
            g.drawLine(0, this.cursorY, this.getWidth(), this.cursorY);
        } else if (this.startSet && !this.triangleMode) {
            g.setColor(this.editor.accentRed, this.editor.accentGreen, this.editor.accentBlue);
            g.drawLine(this.startX, this.startY, this.cursorX, this.cursorY);
        } else if (this.startSet && this.triangleMode) {
            g.setColor(this.editor.accentRed, this.editor.accentGreen, this.editor.accentBlue);
            g.fillTriangle(this.startX, this.startY, this.endX, this.endY, this.cursorX, this.cursorY);
        }

        if (this.editor.gradientBar != null) {
            // Anchor 36 is BOTTOM | LEFT and anchor 40 is BOTTOM | RIGHT, which puts the icons in
            // the lower corners.
            g.drawImage(this.editor.gradientBar, 0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        }
        g.drawImage(this.editor.doneIcon, 0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(this.editor.cancelIcon, this.getWidth(), this.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        g.setColor(255, 255, 255);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        int stringWidth = font.stringWidth(cursorX + ":" + cursorY);
        g.drawString(cursorX + ":" + cursorY, this.getWidth() / 2 - stringWidth / 2, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * A held arrow moves the cursor 1 + 2 + 3 + 4 = 10 pixels per repeat event. The repaint calls
     * inside the loop only request redraws.
     */
    public final void keyRepeated(int keyCode) {
        switch (keyCode) {
            case -1: // Up
                for (int i = 1; i < 5; i++) {
                    cursorY -= i;
                    repaint();
                }
                // The cursor is clamped to the picture's edge, with a 200 ms vibration as
                // feedback. For example, a 320-high canvas with an 80-high picture gives a top
                // limit of 160 - 40 = 120.
                if (this.cursorY < this.getHeight() / 2 - this.editor.image.getHeight() / 2) {
                    this.display.vibrate(200);
                    this.cursorY = this.getHeight() / 2 - this.editor.image.getHeight() / 2;
                }
                break;
            case -2: // Down
                for (int i = 1; i < 5; i++) {
                    cursorY += i;
                    repaint();
                }
                if (this.cursorY > this.getHeight() / 2 + this.editor.image.getHeight() / 2) {
                    this.display.vibrate(200);
                    this.cursorY = this.getHeight() / 2 + this.editor.image.getHeight() / 2;
                }
                break;
            case -3: // Left
                for (int i = 1; i < 5; i++) {
                    cursorX -= i;
                    repaint();
                }
                if (this.cursorX < this.getWidth() / 2 - this.editor.image.getWidth() / 2) {
                    this.display.vibrate(200);
                    this.cursorX = this.getWidth() / 2 - this.editor.image.getWidth() / 2;
                }
                break;
            case -4: // Right
                for (int i = 1; i < 5; i++) {
                    cursorX += i;
                    repaint();
                }
                if (this.cursorX > this.getWidth() / 2 + this.editor.image.getWidth() / 2) {
                    this.display.vibrate(200);
                    this.cursorX = this.getWidth() / 2 + this.editor.image.getWidth() / 2;
                }
                break;
        }
        this.repaint();
    }

    /**
     * A single press moves the cursor one pixel, with the same clamping and vibration as
     * keyRepeated.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -1: // Up
                cursorY--;

                if (this.cursorY < this.getHeight() / 2 - this.editor.image.getHeight() / 2) {
                    this.display.vibrate(200);
                    this.cursorY = this.getHeight() / 2 - this.editor.image.getHeight() / 2;
                }
                break;
            case -2: // Down
                cursorY++;

                if (this.cursorY > this.getHeight() / 2 + this.editor.image.getHeight() / 2) {
                    this.display.vibrate(200);
                    this.cursorY = this.getHeight() / 2 + this.editor.image.getHeight() / 2;
                }
                break;
            case -3: // Left
                cursorX--;

                if (this.cursorX < this.getWidth() / 2 - this.editor.image.getWidth() / 2) {
                    this.display.vibrate(200);
                    this.cursorX = this.getWidth() / 2 - this.editor.image.getWidth() / 2;
                }
                break;
            case -4: // Right
                cursorX++;

                if (this.cursorX > this.getWidth() / 2 + this.editor.image.getWidth() / 2) {
                    this.display.vibrate(200);
                    this.cursorX = this.getWidth() / 2 + this.editor.image.getWidth() / 2;
                }
                break;
            case -5: // Select
                if (!this.startSet) {
                    this.startX = this.cursorX;
                    this.startY = this.cursorY;
                    // Nudges the cursor 10 pixels down and right so the next point does not start
                    // on the first one, as far as the picture's edge.
                    this.cursorX = Math.min(this.cursorX + 10, this.getWidth() / 2 + this.editor.image.getWidth() / 2);
                    this.cursorY = Math.min(this.cursorY + 10, this.getHeight() / 2 + this.editor.image.getHeight() / 2);
                    this.startSet = true;
                } else if (this.startSet && !this.triangleMode) {
                    this.endX = this.cursorX;
                    this.endY = this.cursorY;
                    this.cursorX = Math.max(this.cursorX - 10, this.getWidth() / 2 - this.editor.image.getWidth() / 2);
                    this.cursorY = Math.max(this.cursorY - 10, this.getHeight() / 2 - this.editor.image.getHeight() / 2);
                    this.triangleMode = true;
                } else if (this.startSet && this.triangleMode) {
                    // Subtracting the picture's on-screen top-left converts screen coordinates to
                    // image coordinates. Canvas width 240 and picture width 100 give offset 70, so
                    // startX 90 becomes x1 20.
                    int x1 = this.startX - (this.getWidth() / 2 - this.editor.image.getWidth() / 2);
                    int y1 = this.startY - (this.getHeight() / 2 - this.editor.image.getHeight() / 2);
                    int x2 = this.endX - (this.getWidth() / 2 - this.editor.image.getWidth() / 2);
                    int y2 = this.endY - (this.getHeight() / 2 - this.editor.image.getHeight() / 2);
                    int x3 = this.cursorX - (this.getWidth() / 2 - this.editor.image.getWidth() / 2);
                    int y3 = this.cursorY - (this.getHeight() / 2 - this.editor.image.getHeight() / 2);
                    // threshold is passed as alpha, so it sets both the blend strength and the
                    // alpha value the pixels move toward.
                    this.editor.image = this.applyTriangleMask(this.editor.image, x1, y1, x2, y2, x3, y3, this.editor.accentRed, this.editor.accentGreen, this.editor.accentBlue, this.editor.threshold);
                    this.editor.repaint();
                    this.display.setCurrent(this.editor);
                }
                break;
            case -6: // Left softkey
                // The left softkey commits only once all three points exist, repeating the third
                // Select step. Before that it just vibrates.
                if (this.startSet && this.triangleMode) {
                    int x1 = this.startX - (this.getWidth() / 2 - this.editor.image.getWidth() / 2);
                    int y1 = this.startY - (this.getHeight() / 2 - this.editor.image.getHeight() / 2);
                    int x2 = this.endX - (this.getWidth() / 2 - this.editor.image.getWidth() / 2);
                    int y2 = this.endY - (this.getHeight() / 2 - this.editor.image.getHeight() / 2);
                    int x3 = this.cursorX - (this.getWidth() / 2 - this.editor.image.getWidth() / 2);
                    int y3 = this.cursorY - (this.getHeight() / 2 - this.editor.image.getHeight() / 2);
                    this.editor.image = this.applyTriangleMask(this.editor.image, x1, y1, x2, y2, x3, y3, this.editor.accentRed, this.editor.accentGreen, this.editor.accentBlue, this.editor.threshold);
                    this.editor.repaint();
                    this.display.setCurrent(this.editor);
                } else {
                    this.display.vibrate(200);
                }
                break;
            case -7: // Right softkey
                this.display.setCurrent(this.editor);
                break;
        }
        this.repaint();
    }

    SelectionCanvas(Mobil_Photoshop photoshop, PhotoCanvas editor, Display display) {
        this.setFullScreenMode(true);
        this.editor = editor;
        this.display = display;
    }
}
