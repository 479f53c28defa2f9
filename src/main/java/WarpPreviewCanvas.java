/*
 * Previews a pinch or stretch warp of the session's photo and lets the user keep or drop it. The
 * mode given to the constructor picks the axis: 1 warps rows and 2 warps columns. * and # step a
 * signed offset, and each step rebuilds the preview from the session's original photo through
 * warpImage, so steps do not compound. An offset of zero or more pinches the photo inward along an
 * ellipse; a negative one stretches it outward into a wider or taller image. The commit key stores
 * the preview as the session's photo before control returns to the session canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class WarpPreviewCanvas
    extends Canvas
{

    private PhotoCanvas session = null;

    
    private Display display = null;

    /**
     * Current preview; it starts as the session's photo and is rebuilt from that photo on each *
     * or # press.
     */
    private Image image = null;
    
    /**
     * Signed warp strength in pixels; the sign picks pinch (zero or above) or stretch (below
     * zero), and its magnitude is what gets passed to warpImage.
     */
    private int offset = 0;
    
    /**
     * Axis chosen at construction: 1 selects the horizontal warps (warpImage modes 1 and 2), 2 the
     * vertical ones (modes 3 and 4).
     */
    private int mode;



    public final void showOnDisplay()
    {
        display.setCurrent(this);
    }

    /**
     * Maps each source pixel to one target position and leaves unmapped targets zero, which
     * createRGBImage with alpha shows as transparent. Modes 1 and 3 pinch within the original
     * size; modes 2 and 4 stretch into an image 2*offset wider or taller. The shift for each row
     * or column follows an ellipse whose semi-axes are offset and half the cross dimension, so it
     * is largest in the middle and zero at the ends.
     */
    private static Image warpImage(Image img, int offset, int mode)
    {
    
        int w = img.getWidth();
        int h = img.getHeight();
        int[] argbData = new int[w * h];
        img.getRGB(argbData, 0, w, 0, 0, w, h);
        
        int[] finalArgbData = null;
        double xCenter = 0;
            
        
        if(mode == 1 || mode == 3)
        {    
            finalArgbData = new int[w * h];
        }    
        else if(mode == 2)
        {   
            finalArgbData = new int[(w + offset * 2) * h];
        }    
        else if(mode == 4)
        {   
            finalArgbData = new int[(h + offset * 2) * w];
        }

        
        // Despite its name this is the ellipse's second semi-axis: half the height when rows are
        // warped, half the width when columns are.
        if(mode == 1 || mode == 2)
            xCenter = h / 2.0;
        else if(mode == 3 || mode == 4)
            xCenter = w / 2.0;

        
        if(mode == 1)
        {    
            for(int x = 0; x < w; x++)
            {    
                for(int y = 0; y < h; y++)
                {    
                    int alfa = (argbData[y * w + x] & (255 << 24)) >>> 24;
                    int vermelho = (argbData[y * w + x] >> 16) & 255;
                    int verde = (argbData[y * w + x] >> 8) & 255;
                    int azul = argbData[y * w + x] & 255;
                    
                    double r1 = offset;
                    double r2 = xCenter;
                    double yCentered = y - (h / 2.0);
                    // x1 = offset * sqrt(1 - (yCentered / r2)^2); with h = 80 and offset 10 it is
                    // 10 on the middle row and 0 on the top row.
                    double x1 = Math.sqrt(r1 * r1 - (r1 * r1) / (r2 * r2) * yCentered * yCentered);
                    // Squeezes the row to width w - 2*x1 and shifts it right by x1 to keep it
                    // centered; with w = 100 and x1 = 10, x = 0 lands at 10 and x = 99 at 89.
                    int newX = (int)(x * ((w - 2 * x1) / w) + x1);
                    finalArgbData[y * w + newX] = (vermelho << 16) + (verde << 8) + azul + (alfa << 24);                     
                }    
            }    
        }    
        else if(mode == 2)
        {    
            for(int x = 0; x < w; x++)
            {    
                for(int y = 0; y < h; y++)
                {    
                    int alfa = (argbData[y * w + x] & (255 << 24)) >>> 24;
                    int vermelho = (argbData[y * w + x] >> 16) & 255;
                    int verde = (argbData[y * w + x] >> 8) & 255;
                    int azul = argbData[y * w + x] & 255;
                    
                    double r1 = offset;
                    double r2 = xCenter;
                    double yCentered = y - (h / 2.0);
                    double x1 = Math.sqrt(r1 * r1 - (r1 * r1) / (r2 * r2) * yCentered * yCentered);
                    // Stretches the row to w + 2*x1 and shifts it so the row stays centered in the
                    // wider canvas; with w = 100 and offset 10, the middle row maps x = 99 to 118,
                    // while the top row, where x1 is 0, only moves right by 10.
                    double newX2 = x * ((w + 2 * x1) / w) + offset - x1;
                    finalArgbData[y * (w + offset * 2) + (int)newX2] = (vermelho << 16) + (verde << 8) + azul + (alfa << 24);                    
                    // Also writes the pixel to the left of the target, covering one-pixel gaps
                    // that the stretch would otherwise leave transparent.
                    if((int)newX2 > 0)
                        finalArgbData[(y) * (w + offset * 2) + (int)newX2 - 1] = (vermelho << 16) + (verde << 8) + azul + (alfa << 24);                   
                }    
            }    
        }  
        else if(mode == 3)
        {    
            for(int x = 0; x < w; x++)
            {    
                for(int y = 0; y < h; y++)
                {    
                    int alfa = (argbData[y * w + x] & (255 << 24)) >>> 24;
                    int vermelho = (argbData[y * w + x] >> 16) & 255;
                    int verde = (argbData[y * w + x] >> 8) & 255;
                    int azul = argbData[y * w + x] & 255;
                    
                    double r1 = offset;
                    double r2 = xCenter;
                    double xCentered = x - (w / 2.0);
                    double y1 = Math.sqrt(r1 * r1 - (r1 * r1) / (r2 * r2) * xCentered * xCentered);
                    // Column counterpart of mode 1: each column is squeezed to h - 2*y1 and moved
                    // down by y1.
                    int newY = (int)(y * ((h - 2 * y1) / h) + y1);
                    finalArgbData[newY * w + x] = (vermelho << 16) + (verde << 8) + azul + (alfa << 24);                     
                }    
            }    
        }   
        else if(mode == 4)
        {    
            for(int x = 0; x < w; x++)
            {    
                for(int y = 0; y < h; y++)
                {    
                    int alfa = (argbData[y * w + x] & (255 << 24)) >>> 24;
                    int vermelho = (argbData[y * w + x] >> 16) & 255;
                    int verde = (argbData[y * w + x] >> 8) & 255;
                    int azul = argbData[y * w + x] & 255;
                    
                    double r1 = offset;
                    double r2 = xCenter;
                    double xCentered = x - (w / 2.0);
                    double y1 = Math.sqrt(r1 * r1 - (r1 * r1) / (r2 * r2) * xCentered * xCentered);
                    // Column counterpart of mode 2, writing into an array w wide and h + 2*offset
                    // tall, with the same fill of the pixel just above.
                    double newY2 = y * ((h + 2 * y1) / h) + offset - y1;
                    finalArgbData[(int)newY2 * w + x] = (vermelho << 16) + (verde << 8) + azul + (alfa << 24);
                    if((int)newY2 > 0)
                        finalArgbData[((int)newY2 - 1) * w + x] = (vermelho << 16) + (verde << 8) + azul + (alfa << 24);

                }    
            }    
        }
        
        
        Image finalImage = null;
        // The dimensions given here must match the array size chosen above for the same mode.
        if(mode == 1 || mode == 3)
            finalImage = Image.createRGBImage(finalArgbData, w, h, true);
        else if(mode == 2)
            finalImage = Image.createRGBImage(finalArgbData, w + offset * 2, h, true);
        else if(mode == 4)
            finalImage = Image.createRGBImage(finalArgbData, w, h + offset * 2, true);
        
        return finalImage;
    }

    /**
     * Draws the background, the centered preview, the optional gradient bar, the done and cancel
     * icons in the bottom corners, and two white labels: one just right of the done icon and one
     * centered using its measured width.
     */
    public final void paint(Graphics g)
    {
        g.setColor(session.backgroundRed, session.backgroundGreen, session.backgroundBlue);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        
        if(session.gradientBar != null)
            g.drawImage(session.gradientBar, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(session.doneIcon, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(session.cancelIcon, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_SMALL);
        
        g.setFont(font);
        int strw = font.stringWidth("\u91cd\u505a");
        g.setColor(0xffffff);
        g.drawString("\u8bd5\u8bd5*\u3001#\u952e", session.doneIcon.getWidth() + 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("\u91cd\u505a", getWidth() / 2 - strw / 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        
        
    }

    /**
     * * raises and # lowers the offset and rebuilds the preview each time; -5 resets to the
     * untouched photo, -6 stores the preview and leaves, and -7 leaves without storing.
     */
    public final void keyPressed(int x)
    {
        switch(x)
        {
            default:
                break;
               
            // In mode 1, lowering the offset through zero switches from pinch to stretch using the
            // magnitude, so an offset of -3 builds an image 6 pixels wider.
            case KEY_POUND:
                if(mode == 1)
                {    
                    offset--;
                    if(offset < 0)
                        image = warpImage(session.image, Math.abs(offset), 2);
                    else
                        image = warpImage(session.image, offset, 1);
                }    
                else if(mode == 2)
                {  
                    offset--;
                    if(offset >= 0)
                        image = warpImage(session.image, offset, 3);
                    else if(offset < 0)
                        image = warpImage(session.image, Math.abs(offset), 4);
                }
                break;

            case KEY_STAR:   
                                   
                if(mode == 1)
                {    
                    offset++;
                    if(offset < 0)
                        image = warpImage(session.image, Math.abs(offset), 2);
                    else 
                    {    
                        // The pinch offset is capped at width - 1; at the cap, offset is reset to
                        // that value so further presses do not raise it.
                        if(offset < session.image.getWidth() - 1)
                            image = warpImage(session.image, offset, 1);
                        else if(offset >= session.image.getWidth() - 1)
                        {   
                            offset = session.image.getWidth() - 1;
                            image = warpImage(session.image, offset, 1);
                        }
                    }    
                }   
                else if(mode == 2)
                {    
                    offset++;
                    // Vertical counterpart: negative offsets stretch, others pinch, and the offset
                    // is held at height - 1 at most.
                    if(offset < session.image.getHeight() && offset >= 0)
                        image = warpImage(session.image, offset, 3);
                    else if(offset < session.image.getHeight() && offset < 0)
                        image = warpImage(session.image, Math.abs(offset), 4);
                    else if(offset >= session.image.getHeight())
                    {    
                        offset = session.image.getHeight() - 1;
                        image = warpImage(session.image, offset, 3);
                    }
                } 
               
                break;
 
                case -5:  
                    // Resetting the offset as well means the next press starts again from zero.
                    offset = 0;
                    image = session.image;
                    break;
                    
                case -6:      
                    // store the warped image, then fall through to return to the photo
                    session.image = image;
                    session.repaint();
                    
                case -7:   
                    
                    // Returns to the session canvas; the repaint below still runs on this canvas.
                    display.setCurrent(session);
                
        }
        repaint();
    }

    /**
     * Keeps the axis mode and starts with the session's photo unwarped and an offset of 0.
     */
    WarpPreviewCanvas(Mobil_Photoshop midlet, PhotoCanvas p, Display d, int mode)
    {

        setFullScreenMode(true);   

        session = p;
        display = d;
        this.mode = mode;
        
        image = session.image;
   

    }

    
}
