/*
 * Lets the user trace circular pieces of the document image into a separate selection image, then
 * make that selection the new document image. The document image is drawn with its right edge at
 * the screen centre, and the selection is drawn just to its right. A circular cursor (cropX,
 * cropY, cropDiameter), in screen coordinates, moves over the document copy by key presses, key
 * repeats or touch. Every move and resize clamps the cursor so the whole circle stays over the
 * document image, which keeps the copy step's indices inside both pixel arrays. Copies collect in
 * selection until key 5 clears it; -6 or a tap on done commits, and -7 or cancel returns
 * unchanged.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CropCanvas extends Canvas {
    private PhotoCanvas document = null;
    private Display display = null;
    /**
     * Same size as the document image. Copied circles land at the same pixel coordinates they came
     * from.
     */
    private Image selection = null;
    /**
     * Screen coordinates of the cursor centre; paint derives the mirrored marks over the selection
     * from it.
     */
    private int cropX = 0;
    private int cropY = 0;
    /**
     * Whole-pixel diameter. Its half uses integer division in every bound check, so a diameter of
     * 21 has a half of 10.
     */
    private int cropDiameter = 0;

    public final void show() {
        this.display.setCurrent(this);
    }

    /**
     * Every pixel is 0, which has alpha 0, so the result is a fully transparent image of the
     * requested size.
     */
    private static Image createBlankImage(int width, int height, int red, int green, int blue) {
        int[] pixels = new int[width * height];

        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = 0;
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(document.backgroundRed, document.backgroundGreen, document.backgroundBlue);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // The left edge is the screen centre minus the full image width, so the image ends at the
        // centre; the top is chosen to centre it vertically.
        graphics.drawImage(document.image, getWidth() / 2 - document.image.getWidth(), getHeight() / 2 - document.image.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        // The selection starts 2 pixels right of the centre and is centred vertically.
        graphics.drawImage(this.selection, getWidth() / 2 + 2, getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
        // The inverse of the background colour keeps the dotted frame visible on any background.
        graphics.setColor(255 - document.backgroundRed, 255 - document.backgroundGreen, 255 - document.backgroundBlue);
        graphics.setStrokeStyle(Graphics.DOTTED);
        graphics.drawRect(getWidth() / 2 + 1, getHeight() / 2 - document.image.getHeight() / 2 - 1, document.image.getWidth() + 2, document.image.getHeight() + 2);
        graphics.setColor(255, 0, 0);
        graphics.drawLine(this.cropX, 0, this.cropX, getHeight());
        // The second red line mirrors the cursor on the selection side: cropX plus 2 plus the
        // selection width, the same offset as between the two drawn images.
        graphics.drawLine(this.cropX + 2 + this.selection.getWidth(), 0, this.cropX + 2 + this.selection.getWidth(), getHeight());
        graphics.setColor(0, 0, 255);
        graphics.drawLine(0, this.cropY, getWidth(), this.cropY);
        graphics.drawLine(0, this.cropY, getWidth(), this.cropY);
        graphics.setColor(255, 255, 255);
        graphics.drawArc(this.cropX - this.cropDiameter / 2, this.cropY - this.cropDiameter / 2, this.cropDiameter, this.cropDiameter, 0, 360);
        // The second circle uses the same mirrored offset, showing where the copied pixels will
        // land in the selection.
        graphics.drawArc(this.cropX + 2 + document.image.getWidth() - this.cropDiameter / 2, this.cropY - this.cropDiameter / 2, this.cropDiameter, this.cropDiameter, 0, 360);

        if (document.gradientBar != null) {
            graphics.drawImage(document.gradientBar, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        }

        graphics.drawImage(document.doneIcon, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawImage(document.cancelIcon, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString("*,# key, 5 redo, ok copy", document.doneIcon.getWidth() + 2, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -1:
                --this.cropY;
                // If the top of the circle passes the image top, the cursor is set so the circle's
                // edge lies exactly on it. The other directions clamp the same way against their
                // own edges.
                if (this.cropY - this.cropDiameter / 2 < getHeight() / 2 - document.image.getHeight() / 2) {
                    this.cropY = getHeight() / 2 - document.image.getHeight() / 2 + this.cropDiameter / 2;
                }
                break;
            case -2:
                ++this.cropY;
                if (this.cropY + this.cropDiameter / 2 > getHeight() / 2 + document.image.getHeight() / 2) {
                    this.cropY = getHeight() / 2 + document.image.getHeight() / 2 - this.cropDiameter / 2;
                }
                break;
            case -3:
                --this.cropX;
                // The left bound is the screen centre minus the image width and the right bound is
                // the screen centre, matching where paint draws the image.
                if (this.cropX - this.cropDiameter / 2 < getWidth() / 2 - document.image.getWidth()) {
                    this.cropX = getWidth() / 2 - document.image.getWidth() + this.cropDiameter / 2;
                }
                break;
            case -4:
                ++this.cropX;
                if (this.cropX + this.cropDiameter / 2 > getWidth() / 2) {
                    this.cropX = getWidth() / 2 - this.cropDiameter / 2;
                }
                break;
            case -5:
                // Copy the circle under the cursor from the document into the selection image
                int centerX = this.cropX - (getWidth() / 2 - document.image.getWidth());
                // Converts the cursor from screen to image coordinates by subtracting the image's
                // top-left corner. Example: with screen width 240, screen height 320 and a 100x80
                // image, the corner is (20, 120), so cursor (70, 160) becomes (50, 40).
                int centerY = this.cropY - (getHeight() / 2 - document.image.getHeight() / 2);
                int diameter = this.cropDiameter;
                Image targetImage = this.selection;
                Image sourceImage = document.image;
                int sourceWidth = sourceImage.getWidth();
                int sourceHeight = sourceImage.getHeight();
                int targetWidth = targetImage.getWidth();
                int targetHeight = targetImage.getHeight();
                int[] sourcePixels = new int[sourceWidth * sourceHeight];
                int[] targetPixels = new int[targetWidth * targetHeight];
                sourceImage.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
                // Also reads the current selection pixels, so pixels outside this circle,
                // including earlier copies, are kept.
                targetImage.getRGB(targetPixels, 0, targetWidth, 0, 0, targetWidth, targetHeight);

                // Scans the half-open bounding square [c - d/2, c + d/2) on each axis. The cursor
                // clamps keep this square inside the image, and the selection has the image's
                // size, so one coordinate indexes both arrays. Example: d 20 around (50, 40) scans
                // x 40 to 59 and y 30 to 49.
                for (int x = centerX - diameter / 2; x < centerX + diameter / 2; ++x) {
                    for (int y = centerY - diameter / 2; y < centerY + diameter / 2; ++y) {
                        // Keeps only points no farther than d/2 from the centre, so the square's
                        // corners are skipped and the copied region is round.
                        if (Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY)) <= diameter / 2) {
                            // The mask keeps only the top byte, and the unsigned shift moves it
                            // down without sign extension, giving an alpha from 0 to 255.
                            int alpha = (sourcePixels[y * sourceWidth + x] & -16777216) >>> 24;
                            // The channels are reassembled in the same ARGB layout at the same
                            // position in the selection.
                            targetPixels[y * targetWidth + x] = ((sourcePixels[y * sourceWidth + x] >> 16 & 255) << 16)
                                    + ((sourcePixels[y * sourceWidth + x] >> 8 & 255) << 8) + (sourcePixels[y * sourceWidth + x] & 255) + (alpha << 24);
                        }
                    }
                }

                // A new image is built from the merged array each time, replacing the previous
                // selection object.
                this.selection = Image.createRGBImage(targetPixels, targetWidth, targetHeight, true);
                break;
            case -6:
                // Commits the selection as the document image. If nothing was copied since the
                // last clear, the document becomes the fully transparent blank.
                this.document.image = this.selection;
                this.document.repaint();
                this.display.setCurrent(this.document);
                break;
            case -7:
                this.display.setCurrent(this.document);
                break;
            case KEY_POUND:
                // Pound grows the diameter by one. If any side of the circle would pass an image
                // edge, the growth is undone, so the size stays put at a wall.
                ++this.cropDiameter;
                if (this.cropX - this.cropDiameter / 2 < getWidth() / 2 - document.image.getWidth()) {
                    --this.cropDiameter;
                } else if (this.cropX + this.cropDiameter / 2 > getWidth() / 2) {
                    --this.cropDiameter;
                } else if (this.cropY - this.cropDiameter / 2 < getHeight() / 2 - document.image.getHeight() / 2) {
                    --this.cropDiameter;
                } else if (this.cropY + this.cropDiameter / 2 > getHeight() / 2 + document.image.getHeight() / 2) {
                    --this.cropDiameter;
                }
                break;
            case KEY_STAR:
                // Star shrinks the diameter, with a floor of 1.
                --this.cropDiameter;
                if (this.cropDiameter <= 0) {
                    this.cropDiameter = 1;
                }
                break;
            case KEY_NUM5:
                // Key 5 replaces the selection with a new transparent image of the document's
                // size, dropping all copies.
                this.selection = createBlankImage(document.image.getWidth(), document.image.getHeight(), 0, 0, 0);
        }
        this.repaint();
    }

    public final void keyRepeated(int keyCode) {
        switch (keyCode) {
            case -1:
                // A held key moves the cursor 1+2+3+4+5 = 15 pixels per repeat event, and then the
                // same clamp as in keyPressed is applied once.
                for (int step = 1; step <= 5; ++step) {
                    this.cropY -= step;
                }

                if (this.cropY - this.cropDiameter / 2 < getHeight() / 2 - document.image.getHeight() / 2) {
                    this.cropY = getHeight() / 2 - document.image.getHeight() / 2 + this.cropDiameter / 2;
                }
                break;
            case -2:
                for (int step = 1; step <= 5; ++step) {
                    this.cropY += step;
                }

                if (this.cropY + this.cropDiameter / 2 > getHeight() / 2 + document.image.getHeight() / 2) {
                    this.cropY = getHeight() / 2 + document.image.getHeight() / 2 - this.cropDiameter / 2;
                }
                break;
            case -3:
                for (int step = 1; step <= 5; ++step) {
                    this.cropX -= step;
                }

                if (this.cropX - this.cropDiameter / 2 < getWidth() / 2 - document.image.getWidth()) {
                    this.cropX = getWidth() / 2 - document.image.getWidth() + this.cropDiameter / 2;
                }
                break;
            case -4:
                for (int step = 1; step <= 5; ++step) {
                    this.cropX += step;
                }

                if (this.cropX + this.cropDiameter / 2 > getWidth() / 2) {
                    this.cropX = getWidth() / 2 - this.cropDiameter / 2;
                }
        }

        this.repaint();
    }

    public final void pointerPressed(int x, int y) {
        // A tap first moves the cursor to the touched point, then clamps it like a key move.
        this.cropX = x;
        this.cropY = y;
        if (this.cropX - this.cropDiameter / 2 < getWidth() / 2 - document.image.getWidth()) {
            this.cropX = getWidth() / 2 - document.image.getWidth() + this.cropDiameter / 2;
        } else if (this.cropX > getWidth() / 2 - this.cropDiameter / 2) {
            this.cropX = getWidth() / 2 - this.cropDiameter / 2;
        }

        if (this.cropY - this.cropDiameter / 2 < getHeight() / 2 - document.image.getHeight() / 2) {
            this.cropY = getHeight() / 2 - document.image.getHeight() / 2 + this.cropDiameter / 2;
        } else if (this.cropY + this.cropDiameter / 2 > getHeight() / 2 + document.image.getHeight() / 2) {
            this.cropY = getHeight() / 2 + document.image.getHeight() / 2 - this.cropDiameter / 2;
        }

        if (x >= 0 && x <= document.doneIcon.getWidth() && y >= getHeight() - document.doneIcon.getHeight() && y <= getHeight()) {
            document.image = this.selection;
            document.repaint();
            this.display.setCurrent(this.document);
        } else if (x >= getWidth() - document.cancelIcon.getWidth() && x <= getWidth() && y >= getHeight() - document.cancelIcon.getHeight() && y <= getHeight()) {
            this.display.setCurrent(this.document);
        }

        this.repaint();
    }

    public final void pointerDragged(int x, int y) {
        // Dragging makes the cursor follow the touch with the same clamps, but without the icon
        // checks.
        this.cropX = x;
        this.cropY = y;
        if (this.cropX - this.cropDiameter / 2 < getWidth() / 2 - document.image.getWidth()) {
            this.cropX = getWidth() / 2 - document.image.getWidth() + this.cropDiameter / 2;
        } else if (this.cropX + this.cropDiameter / 2 > getWidth() / 2) {
            this.cropX = getWidth() / 2 - this.cropDiameter / 2;
        }

        if (this.cropY - this.cropDiameter / 2 < getHeight() / 2 - document.image.getHeight() / 2) {
            this.cropY = getHeight() / 2 - document.image.getHeight() / 2 + this.cropDiameter / 2;
        } else if (this.cropY + this.cropDiameter / 2 > getHeight() / 2 + document.image.getHeight() / 2) {
            this.cropY = getHeight() / 2 + document.image.getHeight() / 2 - this.cropDiameter / 2;
        }

        this.repaint();
    }

    CropCanvas(Mobil_Photoshop app, PhotoCanvas photoCanvas, Display targetDisplay) {
        this.setFullScreenMode(true);
        document = photoCanvas;
        this.display = targetDisplay;
        // The selection starts transparent, with the document image's size.
        this.selection = createBlankImage(document.image.getWidth(), document.image.getHeight(), 0, 0, 0);
        // The cursor starts at the horizontal centre of the drawn document image and the vertical
        // centre of the screen. The diameter is a quarter of the image height, for example 20 for
        // an 80-pixel-high image.
        this.cropX = getWidth() / 2 - document.image.getWidth() / 2;
        this.cropY = getHeight() / 2;
        this.cropDiameter = document.image.getHeight() / 4;
    }
}
