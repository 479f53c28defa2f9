/*
 * Previews a shear of the document image that the user adjusts with keys 1, 3, 7 and 9, each press
 * changing a pixel amount by 5. The constructor's type picks the key set: 0 shears columns
 * vertically through transforms 1 and 2, and 1 shears rows sideways through transforms 3 and 4.
 * Every step rebuilds preview from document.image rather than from the last preview, so steps
 * never compound. Soft key -6 writes preview into document.image and shows the document again; -7
 * shows it without saving.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageTransformCanvas extends Canvas {
    private PhotoCanvas document = null;
    private Display display = null;
    private Image preview = null;
    /**
     * shiftX and shiftY feed transforms 1 and 2, and stretchX and stretchY feed 3 and 4; each is
     * the param in pixels and is kept at 0 or above.
     */
    private int shiftX = 0;
    private int shiftY = 0;
    private int stretchX = 0;
    private int stretchY = 0;
    /**
     * 0 selects the vertical shear keys and 1 the horizontal ones; with any other value keyPressed
     * ignores every key.
     */
    private int mode;

    public final void show() {
        display.setCurrent(this);
    }

    // Shears the image: modes 1 and 2 shift columns downwards, modes 3 and 4 shift rows sideways.
    private static Image transformImage(Image image, int mode, int param) {
        Image transformedImage = null;
        int width = image.getWidth();
        int height = image.getHeight();
        int[] source = new int[width * height];
        image.getRGB(source, 0, width, 0, 0, width, height);
        double d = 0.0D;
        int[] destination = null;

        int alpha;
        if (mode == 1 || mode == 2) {
            // d is the offset per pixel step: with width 100 and param 20, d is 0.2, so in mode 1
            // column 50 moves down (int)(0.2*50) = 10 rows. For a mode outside 1 to 4, d stays 0,
            // destination stays null and null is returned.
            d = param / (double)width;
        } else if (mode == 3 || mode == 4) {
            d = param / (double)height;
        }

        if (mode == 1 || mode == 2) {
            // The output grows by param rows or columns, the largest offset, so every shifted
            // pixel fits; entries never written stay 0, which is fully transparent once the image
            // is created with alpha processing.
            destination = new int[width * (height + param)];
        } else if (mode == 3 || mode == 4) {
            destination = new int[height * (width + param)];
        }

        int px;
        int py;
        if (mode == 1) {
            for(px = 0; px < width; ++px) {
                for(py = 0; py < height; ++py) {
                    // The pixel is rebuilt from its alpha, red, green and blue bytes, giving back
                    // the same ARGB value: the arithmetic shift keeps alpha's sign and shifting it
                    // left by 24 restores the top byte.
                    alpha = source[py * width + px] >> 24;
                    destination[(py + (int)(d * px)) * width + px] = (source[py * width + px] >> 16 & 255) << 16 | (source[py * width + px] >> 8 & 255) << 8 | source[py * width + px] & 255 | alpha << 24;
                }
            }
        } else if (mode == 2) {
            for(px = 0; px < width; ++px) {
                for(py = 0; py < height; ++py) {
                    alpha = source[py * width + px] >> 24;
                    // Mirror of mode 1: with width 100 and param 20, column 0 moves down 20 rows
                    // and column 99 moves (int)(0.2*1) = 0.
                    destination[(py + (int)(d * (double)(width - px))) * width + px] = (source[py * width + px] >> 16 & 255) << 16 | (source[py * width + px] >> 8 & 255) << 8 | source[py * width + px] & 255 | alpha << 24;
                }
            }
        } else if (mode == 3) {
            for(px = 0; px < width; ++px) {
                for(py = 0; py < height; ++py) {
                    alpha = source[py * width + px] >> 24;
                    // Rows use the wider stride width + param; with height 50 and param 10, row 25
                    // moves right by (int)(0.2*25) = 5 columns.
                    destination[py * (width + param) + px + (int)(d * py)] = (source[py * width + px] >> 16 & 255) << 16 | (source[py * width + px] >> 8 & 255) << 8 | source[py * width + px] & 255 | alpha << 24;
                }
            }
        } else if (mode == 4) {
            for(px = 0; px < width; ++px) {
                for(py = 0; py < height; ++py) {
                    alpha = source[py * width + px] >> 24;
                    destination[py * (width + param) + px + (int)(d * (double)(height - py))] = (source[py * width + px] >> 16 & 255) << 16 | (source[py * width + px] >> 8 & 255) << 8 | source[py * width + px] & 255 | alpha << 24;
                }
            }
        }

        // The size given here must match the stride used to fill destination: width for modes 1
        // and 2, width + param for 3 and 4.
        if (mode == 1 || mode == 2) {
            transformedImage = Image.createRGBImage(destination, width, height + param, true);
        } else if (mode == 3 || mode == 4) {
            transformedImage = Image.createRGBImage(destination, width + param, height, true);
        }

        return transformedImage;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(this.document.backgroundRed, this.document.backgroundGreen, this.document.backgroundBlue);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.drawImage(this.preview, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        if (this.document.gradientBar != null) {
            graphics.drawImage(this.document.gradientBar, 0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        }

        // Done and cancel icons sit in the bottom corners; the key hint starts 2 pixels right of
        // the done icon and the other label is centred using its measured width.
        graphics.drawImage(this.document.doneIcon, 0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawImage(this.document.cancelIcon, this.getWidth(), this.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        graphics.setColor(255, 255, 255);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);
        int width = font.stringWidth("重做");
        graphics.drawString("按1、3、7、9键", this.document.doneIcon.getWidth() + 2, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("重做", this.getWidth() / 2 - width / 2, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
    }

    // Raw key codes: -5 select, -6 and -7 soft keys.
    public final void keyPressed(int keyCode) {
        // Keys 1 and 3 each zero the other shift amount; keys 7 and 9 leave it as is.
        if (this.mode == 0) {

            switch(keyCode) {
                case Canvas.KEY_NUM7:
                    // Going below 0 is refused with a 200 ms vibration and the amount is clamped
                    // to 0, which redraws the unsheared image.
                    this.shiftX -= 5;
                    if (this.shiftX < 0) {
                        this.display.vibrate(200);
                        this.shiftX = 0;
                    }

                    this.preview = transformImage(this.document.image, 1, this.shiftX);
                    break;
                case Canvas.KEY_NUM1:
                    this.shiftX += 5;
                    this.shiftY = 0;
                    this.preview = transformImage(this.document.image, 1, this.shiftX);
                    break;
                case Canvas.KEY_NUM3:
                    this.shiftY += 5;
                    this.shiftX = 0;
                    this.preview = transformImage(this.document.image, 2, this.shiftY);
                    break;
                case Canvas.KEY_NUM9:
                    this.shiftY -= 5;
                    if (this.shiftY < 0) {
                        this.display.vibrate(200);
                        this.shiftY = 0;
                    }

                    this.preview = transformImage(this.document.image, 2, this.shiftY);
                    break;
                case -5:
                    // Select shows the original image again and returns all four amounts to 0.
                    this.preview = this.document.image;
                    this.stretchX = 0;
                    this.stretchY = 0;
                    this.shiftX = 0;
                    this.shiftY = 0;
                    break;
                case -6:
                    this.document.image = this.preview;
                    this.preview = null;
                    this.display.setCurrent(this.document);
                    this.document.repaint();
                    break;
                case -7:
                    this.preview = null;
                    this.display.setCurrent(this.document);
            }

            this.repaint();
        } else if (this.mode == 1) {
            // Keys 1 and 7 grow transforms 3 and 4, and keys 3 and 9 shrink them with the same
            // clamp at 0; this mode has no reset key.
            switch(keyCode) {
                case Canvas.KEY_NUM7:
                    this.stretchY += 5;
                    this.preview = transformImage(this.document.image, 4, this.stretchY);
                    break;
                case Canvas.KEY_NUM3:
                    this.stretchX -= 5;
                    if (this.stretchX < 0) {
                        this.display.vibrate(200);
                        this.stretchX = 0;
                    }

                    this.preview = transformImage(this.document.image, 3, this.stretchX);
                    break;
                case Canvas.KEY_NUM1:
                    this.stretchX += 5;
                    this.preview = transformImage(this.document.image, 3, this.stretchX);
                    break;
                case Canvas.KEY_NUM9:
                    this.stretchY -= 5;
                    if (this.stretchY < 0) {
                        this.display.vibrate(200);
                        this.stretchY = 0;
                    }

                    this.preview = transformImage(this.document.image, 4, this.stretchY);
                    break;
                case -6:
                    this.document.image = this.preview;
                    this.document.repaint();
                    // falls through to return to the document
                case -7:
                    this.display.setCurrent(this.document);
            }

            this.repaint();
        }
    }

    public final void keyRepeated(int keyCode) {
        // A held key repeats the same step, adding or removing 5 pixels per repeat event.
        this.keyPressed(keyCode);
    }

    ImageTransformCanvas(Mobil_Photoshop app, PhotoCanvas doc, Display old, int transformationType) {
        this.setFullScreenMode(true);
        this.document = doc;
        // Preview starts as the document image, so soft key -6 before any other key saves it
        // unchanged.
        this.preview = this.document.image;
        this.display = old;
        this.mode = transformationType;
    }
}
