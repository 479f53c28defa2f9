/*
 * Full-screen drawing screen that shows the shared photo centred over the background colour and
 * lets the user move a crosshair with keys or the pointer. The first press of key -5 fixes a start
 * point; the second applies the chosen tool to the photo. Tool 1 paints a linear ramp from the
 * accent colour to the background colour, and tool 2 fills part of a circle with a vertical ramp
 * and a shared alpha. The edited image replaces the PhotoCanvas image, and the display switches
 * back to that canvas, as it also does on keys -6 and -7.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DrawCanvas extends Canvas {
   private PhotoCanvas photoCanvas = null;
   private Display display = null;
   /**
    * False while the crosshair is being placed, true once key -5 has fixed the start point;
    * nothing in this class sets it back to false.
    */
   private boolean lineStarted = false;
   { this.setFullScreenMode(true); } // full screen before the sizes below are read, as the rest of the class uses them
   /**
    * Starts at the screen centre, which is where paint draws the middle of the photo.
    */
   private int cursorX = this.getWidth() / 2;
   private int cursorY = this.getHeight() / 2;
   /**
    * Start point in screen coordinates, recorded on the first -5 press.
    */
   private int startX;
   private int startY;
   /**
    * Selects what the second -5 press does: 1 for the linear ramp, 2 for the circle fill; any
    * other value only repaints.
    */
   private int tool;

   /**
    * Makes this canvas the visible screen; the photo, colours and icons all come from the
    * PhotoCanvas given to the constructor.
    */
   public final void activate() {
      this.display.setCurrent(this);
   }

   /**
    * Redraws the whole screen each time: background, the centred photo, the crosshair or pending
    * line, then the overlay icons on top so they are never covered.
    */
   public final void paint(Graphics graphics) {
      graphics.setColor(this.photoCanvas.backgroundRed, this.photoCanvas.backgroundGreen, this.photoCanvas.backgroundBlue);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.drawImage(this.photoCanvas.image, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      // Before a start point exists, a small two-colour X marks the cursor; afterwards, a solid
      // line in the accent colour runs from the start to the cursor. Dotted full-screen guides
      // follow the cursor in both cases.
      if(!this.lineStarted) {
         graphics.setColor(255, 0, 0);
         graphics.drawLine(this.cursorX - 2, this.cursorY - 2, this.cursorX + 2, this.cursorY + 2);
         graphics.setColor(0, 0, 255);
         graphics.drawLine(this.cursorX + 2, this.cursorY - 2, this.cursorX - 2, this.cursorY + 2);
         graphics.setStrokeStyle(Graphics.DOTTED);
         graphics.setColor(255, 0, 0);
         graphics.drawLine(this.cursorX, 0, this.cursorX, this.getHeight());
         graphics.setColor(0, 0, 255);
         graphics.drawLine(0, this.cursorY, this.getWidth(), this.cursorY);
         graphics.setStrokeStyle(Graphics.SOLID);
      } else {
         graphics.setColor(this.photoCanvas.accentRed, this.photoCanvas.accentGreen, this.photoCanvas.accentBlue);
         graphics.drawLine(this.startX, this.startY, this.cursorX, this.cursorY);
         graphics.setStrokeStyle(Graphics.DOTTED);
         graphics.setColor(255, 0, 0);
         graphics.drawLine(this.cursorX, 0, this.cursorX, this.getHeight());
         graphics.setColor(0, 0, 255);
         graphics.drawLine(0, this.cursorY, this.getWidth(), this.cursorY);
         graphics.setStrokeStyle(Graphics.SOLID);
      }

      // The gradient bar is optional and is anchored at the bottom-left, so the done icon drawn
      // next lands on top of it.
      if(this.photoCanvas.gradientBar != null) {
         graphics.drawImage(this.photoCanvas.gradientBar, 0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
      }

      graphics.drawImage(this.photoCanvas.doneIcon, 0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
      graphics.drawImage(this.photoCanvas.cancelIcon, this.getWidth(), this.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
   }

   /**
    * Pointer input sets the cursor directly and is not clamped to the photo, unlike the arrow-key
    * moves below.
    */
   public final void pointerPressed(int x, int y) {
      this.cursorX = x;
      this.cursorY = y;
      this.repaint();
   }

   public final void pointerDragged(int x, int y) {
      this.cursorX = x;
      this.cursorY = y;
      this.repaint();
   }

   /**
    * Keys -1 to -4 move the cursor by moveStep and clamp it to the photo's on-screen rectangle.
    * Key -5 first fixes the start point and then applies the tool.
    */
   public final void keyPressed(int keyCode) {
      if(keyCode == -1) {
         this.cursorY -= this.photoCanvas.moveStep;
         // Clamps to the photo's top edge. For example, on a 320-pixel-high screen with a
         // 200-pixel-high photo, the cursor cannot go above y = 60.
         if(this.cursorY < this.getHeight() / 2 - this.photoCanvas.image.getHeight() / 2) {
            this.cursorY = this.getHeight() / 2 - this.photoCanvas.image.getHeight() / 2;
         }

         this.repaint();
      } else {
         if(keyCode == -2) {
            this.cursorY += this.photoCanvas.moveStep;
            if(this.cursorY > this.getHeight() / 2 + this.photoCanvas.image.getHeight() / 2) {
               this.cursorY = this.getHeight() / 2 + this.photoCanvas.image.getHeight() / 2;
            }

            this.repaint();
         } else if(keyCode == -3) {
            this.cursorX -= this.photoCanvas.moveStep;
            if(this.cursorX < this.getWidth() / 2 - this.photoCanvas.image.getWidth() / 2) {
               this.cursorX = this.getWidth() / 2 - this.photoCanvas.image.getWidth() / 2;
            }

            this.repaint();
         } else if(keyCode == -4) {
            this.cursorX += this.photoCanvas.moveStep;
            if(this.cursorX > this.getWidth() / 2 + this.photoCanvas.image.getWidth() / 2) {
               this.cursorX = this.getWidth() / 2 + this.photoCanvas.image.getWidth() / 2;
            }

            this.repaint();
         } else if(keyCode == -5) {
            // First press: remember where the line starts.
            if(!this.lineStarted) {
               this.lineStarted = true;
               this.startX = this.cursorX;
               this.startY = this.cursorY;
               // Moving the cursor 10 pixels down and right gives the line a visible length at
               // once, so the accent line is not just a point.
               this.cursorX += 10;
               this.cursorY += 10;
            } else if(this.lineStarted) {
               if(this.tool == 1) {
                  // linear gradient along the dragged line, in image coordinates
                  int x1 = this.startX - (this.getWidth() / 2 - this.photoCanvas.image.getWidth() / 2);
                  int y1 = this.startY - (this.getHeight() / 2 - this.photoCanvas.image.getHeight() / 2);
                  int x2 = this.cursorX - (this.getWidth() / 2 - this.photoCanvas.image.getWidth() / 2);
                  int y2 = this.cursorY - (this.getHeight() / 2 - this.photoCanvas.image.getHeight() / 2);
                  Image source = this.photoCanvas.image;
                  // The accent colour is the ramp's start colour at the start point, and the
                  // background colour is its end colour at the end point.
                  int endRed = this.photoCanvas.backgroundRed;
                  int endGreen = this.photoCanvas.backgroundGreen;
                  int endBlue = this.photoCanvas.backgroundBlue;
                  int startRed = this.photoCanvas.accentRed;
                  int startGreen = this.photoCanvas.accentGreen;
                  int startBlue = this.photoCanvas.accentBlue;
                  int width = source.getWidth();
                  int height = source.getHeight();
                  Image result = Image.createImage(width, height);
                  Graphics graphics = result.getGraphics();
                  graphics.drawImage(source, 0, 0, Graphics.TOP | Graphics.LEFT);
                  // A slanted drag takes this branch; exactly vertical or horizontal drags use the
                  // two branches below, since the perpendicular slope would divide by zero.
                  if(x2 != x1 && y2 != y1) {
                     // slope of the lines perpendicular to the dragged line
                     double slope = -1.0 / ((double)(y2 - y1) / (x2 - x1));
                     // Each point is converted from screen to image coordinates by subtracting the
                     // photo's top-left corner. For example, on a 240-wide screen with a 100-wide
                     // photo the left edge is at 70, so screen x = 120 becomes image x = 50. Each
                     // intercept is where the perpendicular line through a point meets x = 0.
                     double startIntercept = y1 - slope * x1;
                     double endIntercept = y2 - slope * x2;
                     double startRight = slope * width + startIntercept;
                     double endRight = slope * width + endIntercept;
                     double top = startIntercept;
                     double bottom = endIntercept;
                     double rightTop = startRight;
                     // Colour changes per unit of intercept, so a perpendicular line meeting x = 0
                     // at startIntercept gets the start colour, and one at endIntercept gets the
                     // end colour.
                     double redStep = (endRed - startRed) / (endIntercept - startIntercept);
                     double greenStep = (endGreen - startGreen) / (endIntercept - startIntercept);
                     double blueStep = (endBlue - startBlue) / (endIntercept - startIntercept);
                     // Sorts the intercepts so the loop below runs from the smaller to the larger
                     // whatever the drag direction.
                     if(startIntercept > endIntercept) {
                        top = endIntercept;
                        bottom = startIntercept;
                     }

                     if(startRight > endRight) {
                        rightTop = endRight;
                     }

                     // Draws one perpendicular line per row. Each runs from (0, y) to the right
                     // edge, shifted by the same rise as the line from top to rightTop. Example:
                     // dragging from (0,0) to (10,10) gives slope -1 and intercepts 0 and 20, so
                     // rows 0 to 19 are drawn, each one step of (end - start) / 20 further along
                     // the ramp. Rows outside the two intercepts keep the source pixels.
                     for(int y = (int)top; y < (int)bottom; ++y) {
                        graphics.setColor((int)(startRed + redStep * (y - startIntercept)), (int)(startGreen + greenStep * (y - startIntercept)), (int)(startBlue + blueStep * (y - startIntercept)));
                        graphics.drawLine(0, y, width, (int)(rightTop + (y - top)));
                     }
                  } else if(x1 == x2) {
                     int from = y1;
                     int to = y2;
                     if(y1 > y2) {
                        from = y2;
                        to = y1;
                     }

                     double redStep = ((double)endRed - startRed) / ((double)to - from);
                     double greenStep = ((double)endGreen - startGreen) / ((double)to - from);
                     double blueStep = ((double)endBlue - startBlue) / ((double)to - from);

                     // Each band takes the average of the ramp values at y and y + 1, that is, the
                     // colour at the band's middle.
                     for(int y = from; y < to; ++y) {
                        graphics.setColor((int)(startRed + redStep * (y - from) + (startRed + redStep * (y - from + 1))) / 2, (int)(startGreen + greenStep * (y - from) + (startGreen + greenStep * (y - from + 1))) / 2, (int)(startBlue + blueStep * (y - from) + (startBlue + blueStep * (y - from + 1))) / 2);
                        graphics.drawLine(0, y, width, y);
                     }
                  } else if(y2 == y1) {
                     int from = x1;
                     int to = x2;
                     if(x1 > x2) {
                        from = x2;
                        to = x1;
                     }

                     double redStep = (double)(endRed - startRed) / (to - from);
                     double greenStep = (double)(endGreen - startGreen) / (to - from);
                     double blueStep = (double)(endBlue - startBlue) / (to - from);

                     for(int x = from; x < to; ++x) {
                        int red = startRed + (int)(redStep * (x - from));
                        int green = startGreen + (int)(greenStep * (x - from));
                        int blue = startBlue + (int)(blueStep * (x - from));
                        graphics.setColor(red, green, blue);
                        graphics.setColor((red + (startRed + (int)(redStep * (x - from + 1)))) / 2, (green + (startGreen + (int)(greenStep * (x - from + 1)))) / 2, (blue + (startBlue + (int)(blueStep * (x - from + 1)))) / 2);
                        graphics.drawLine(x, 0, x, height);
                     }
                  }

                  // The edit is committed by swapping in the new mutable image; the source image
                  // object is left as it was.
                  this.photoCanvas.image = result;
                  this.photoCanvas.repaint();
                  this.display.setCurrent(this.photoCanvas);
               } else if(this.tool == 2) {
                  // radial fill inside the circle spanned by the dragged line
                  int x1 = this.startX - (this.getWidth() / 2 - this.photoCanvas.image.getWidth() / 2);
                  // Converted to image coordinates in the same way as for tool 1.
                  int y1 = this.startY - (this.getHeight() / 2 - this.photoCanvas.image.getHeight() / 2);
                  int x2 = this.cursorX - (this.getWidth() / 2 - this.photoCanvas.image.getWidth() / 2);
                  int y2 = this.cursorY - (this.getHeight() / 2 - this.photoCanvas.image.getHeight() / 2);
                  Image source = this.photoCanvas.image;
                  int endRed = this.photoCanvas.backgroundRed;
                  int endGreen = this.photoCanvas.backgroundGreen;
                  int endBlue = this.photoCanvas.backgroundBlue;
                  int startRed = this.photoCanvas.accentRed;
                  int startGreen = this.photoCanvas.accentGreen;
                  int startBlue = this.photoCanvas.accentBlue;
                  // The PhotoCanvas threshold becomes the alpha byte of every pixel this tool
                  // writes.
                  int alpha = this.photoCanvas.threshold;
                  int minY = y1;
                  int maxY = y2;
                  int minX = x1;
                  int maxX = x2;
                  if(y1 > y2) {
                     minY = y2;
                     maxY = y1;
                  }

                  if(x1 > x2) {
                     minX = x2;
                     maxX = x1;
                  }

                  // The drag length is the circle's diameter, and the circle is centred on the
                  // middle of the drag's bounding box. Only pixels inside that box are visited, so
                  // the fill is the part of the circle that lies within the box.
                  double diameter = Math.sqrt((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1));
                  int width = source.getWidth();
                  int height = source.getHeight();
                  Image result = Image.createImage(width, height);
                  Graphics graphics = result.getGraphics();
                  graphics.drawImage(source, 0, 0, Graphics.TOP | Graphics.LEFT);
                  // The ramp runs top to bottom over the box height; Math.max keeps the divisor at
                  // least 1 when the drag is horizontal.
                  double redStep = (endRed - startRed) / (double)Math.max(maxY - minY, 1);
                  double greenStep = (endGreen - startGreen) / (double)Math.max(maxY - minY, 1);
                  double blueStep = (endBlue - startBlue) / (double)Math.max(maxY - minY, 1);
                  int[] pixels = new int[width * height];
                  // The pixels are read from the copy so that everything outside the filled area
                  // keeps the photo's own colours.
                  result.getRGB(pixels, 0, width, 0, 0, width, height);
                  int centerX = (minX + maxX) / 2;
                  int centerY = (minY + maxY) / 2;

                  for(int x = maxX; x >= minX; --x) {
                     for(int y = maxY; y >= minY; --y) {
                        // only the part of the circle that lies on the picture
                        if(Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY)) <= diameter / 2.0 && x >= 0 && x < width && y >= 0 && y < height) {
                           // Packs the colour as ARGB. For example, with alpha 128 and colour
                           // (255, 0, 0), the value is 128 << 24 plus 255 << 16.
                           pixels[y * width + x] = ((int)(startRed + redStep * (y - minY)) << 16) + ((int)(startGreen + greenStep * (y - minY)) << 8) + (int)(startBlue + blueStep * (y - minY)) + (alpha << 24);
                        }
                     }
                  }

                  // Passing true makes the new image keep the per-pixel alpha written above.
                  this.photoCanvas.image = Image.createRGBImage(pixels, width, height, true);
                  this.photoCanvas.repaint();
                  this.display.setCurrent(this.photoCanvas);
               }
            }

            // Also runs after the first press, so the start point and pending line appear at once.
            this.repaint();
         } else if(keyCode == -6) {
            this.display.setCurrent(this.photoCanvas);
         } else if(keyCode == -7) {
            this.display.setCurrent(this.photoCanvas);
         }
      }

   }

   /**
    * The midlet argument is not stored; mode becomes the tool that the second -5 press applies.
    */
   DrawCanvas(Mobil_Photoshop midlet, PhotoCanvas photoCanvas, Display display, int mode) {
      this.photoCanvas = photoCanvas;
      this.display = display;
      this.setFullScreenMode(true);
      this.tool = mode;
   }
}
