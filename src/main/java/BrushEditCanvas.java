/*
 * Lets the user brighten or darken a circular patch of the session's photo with a movable brush,
 * then keep or drop the result. The constructor takes the photo from the PhotoCanvas passed in,
 * centers the brush on screen and sizes it from the photo's shorter side. Pointer and arrow-key
 * handlers move the brush and keep it inside the photo, which is drawn centered on screen; the 7,
 * 9, * and # keys edit pixels or resize the brush. Edits go to a private working image, so the
 * session's photo is replaced only when the commit key arrives, and control then returns to the
 * session's canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BrushEditCanvas
    extends Canvas
{
    
    /**
     * Source of the photo and the drawing colors; its image is what -5 restores and -6 replaces,
     * and that image's size sets most of the bounds that keep the brush inside the photo.
     */
    private PhotoCanvas session = null;

    
    private Display display = null;

    /**
     * Working copy being edited; it starts as the session's image, is replaced by a newly built
     * image on every 7 or 9 press, and is written back to the session only on -6.
     */
    private Image image = null;


    /**
     * Brush center in screen coordinates, not image coordinates; the 7 and 9 handlers subtract the
     * photo's on-screen top-left corner to map it into the image.
     */
    private int touchX;
    
    private int touchY;
    
    /**
     * Brush radius in pixels; the resize keys never leave it below 1, and the center is clamped so
     * a circle of this radius stays within the drawn photo.
     */
    private int brushRadius;

    /**
     * Makes this canvas the current screen using the Display stored by the constructor.
     */
    public final void showOnDisplay()
    {
        display.setCurrent(this);
    }

    /**
     * Draws in layers, so later ones cover earlier ones: background fill, the centered working
     * image, the dotted brush outline, the optional gradient bar, then the done icon, hint text
     * and cancel icon along the bottom edge.
     */
    public final void paint(Graphics g)
    {
        g.setColor(session.backgroundRed, session.backgroundGreen, session.backgroundBlue);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        g.setStrokeStyle(Graphics.DOTTED);
        g.setColor(session.accentRed, session.accentGreen, session.accentBlue);
        // drawArc takes a bounding box, so its corner is the center minus the radius and the box
        // is 2r wide; with r = 15 at (100, 80) the box is at (85, 65) and is 30x30.
        g.drawArc(touchX - brushRadius, touchY - brushRadius, 2 * brushRadius, 2 * brushRadius, 0, 360);
        
        if(session.gradientBar != null)
            g.drawImage(session.gradientBar, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
	    g.drawImage(session.doneIcon, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);	    
        g.setColor(0xffffff);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_SMALL); 
       
        g.setFont(font);
        int strw = font.stringWidth("7,9,*,# keys");
        // The text is anchored at its left edge, so shifting left by half the measured width
        // centers the hint on the bottom line.
        g.drawString("7,9,*,# keys", getWidth() / 2 - strw / 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(session.cancelIcon, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Jumps the brush to the touch point, then clamps it so the whole circle lies inside the photo
     * drawn centered on screen.
     */
    public final void pointerPressed(int x, int y)
    {
        touchX = x;
        touchY = y;
        
        // The photo's top edge on screen is getHeight()/2 - imageHeight/2, and the center may come
        // no closer than the radius to either edge. Example: a screen 320 high, a photo 120 high
        // and radius 15 give a top edge of 100, so touchY is held between 115 and 205.
        if(touchY < getHeight() / 2 - session.image.getHeight() / 2 + brushRadius) 
            touchY = getHeight() / 2 - session.image.getHeight() / 2 + brushRadius; 
        else if(touchY > getHeight() / 2 + session.image.getHeight() / 2 - brushRadius) 
            touchY = getHeight() / 2 + session.image.getHeight() / 2 - brushRadius;
        
        if(touchX < getWidth() / 2 - session.image.getWidth() / 2 + brushRadius) 
            touchX = getWidth() / 2 - session.image.getWidth() / 2 + brushRadius; 
        else if(touchX > getWidth() / 2 + session.image.getWidth() / 2 - brushRadius) 
            touchX = getWidth() / 2 + session.image.getWidth() / 2 - brushRadius;
        
        repaint();
    }

    /**
     * Applies the same clamping as a press on every drag event, so the outline follows the finger
     * while staying inside the photo.
     */
    public final void pointerDragged(int x, int y)
    {
        touchX = x;
        touchY = y;
        
        if(touchY < getHeight() / 2 - session.image.getHeight() / 2 + brushRadius) 
            touchY = getHeight() / 2 - session.image.getHeight() / 2 + brushRadius; 
        else if(touchY > getHeight() / 2 + session.image.getHeight() / 2 - brushRadius) 
            touchY = getHeight() / 2 + session.image.getHeight() / 2 - brushRadius;
        
        if(touchX < getWidth() / 2 - session.image.getWidth() / 2 + brushRadius) 
            touchX = getWidth() / 2 - session.image.getWidth() / 2 + brushRadius; 
        else if(touchX > getWidth() / 2 + session.image.getWidth() / 2 - brushRadius) 
            touchX = getWidth() / 2 + session.image.getWidth() / 2 - brushRadius;
        
        repaint();
    }

    /**
     * A held arrow key moves the brush 1+2+3+4 = 10 pixels per repeat event, against 1 pixel per
     * press in keyPressed; only the edge in the direction of travel is clamped.
     */
    public final void keyRepeated(int x)     
    {
        // raw device key codes: -1 up, -2 down, -3 left, -4 right
        switch(x)
        {   
            
            // Other keys change nothing but still reach the repaint below.
            default:
                break;
                
            case -1:
                for(int i = 1; i < 5; i++)
                    touchY -= i;
                if(touchY < getHeight() / 2 - session.image.getHeight() / 2 + brushRadius) 
                    touchY = getHeight() / 2 - session.image.getHeight() / 2 + brushRadius;
                break;
                
            case -2:
                for(int i = 1; i < 5; i++)
                    touchY += i;
                if(touchY > getHeight() / 2 + session.image.getHeight() / 2 - brushRadius) 
                    touchY = getHeight() / 2 + session.image.getHeight() / 2 - brushRadius;
                break;
                
            case -3:
                for(int i = 1; i < 5; i++)
                    touchX -= i;
                if(touchX < getWidth() / 2 - session.image.getWidth() / 2 + brushRadius) 
                    touchX = getWidth() / 2 - session.image.getWidth() / 2 + brushRadius;
                break;
                
            case -4:
                for(int i = 1; i < 5; i++)
                    touchX += i;
                if(touchX > getWidth() / 2 + session.image.getWidth() / 2 - brushRadius) 
                    touchX = getWidth() / 2 + session.image.getWidth() / 2 - brushRadius;
                break;
        }
        repaint();
    }

    /**
     * 7 darkens and 9 brightens the brush circle by 9 per channel, # and * grow or shrink the
     * brush, the arrow codes nudge it by one pixel, -5 drops all edits, -6 stores them and leaves,
     * and -7 leaves without storing.
     */
    public final void keyPressed(int x)     
    {
        switch(x)
        {   
            case KEY_NUM7:     

                // darken the pixels inside the brush circle
                int imagex = touchX - (getWidth() / 2 - session.image.getWidth() / 2);
                // Both coordinates are relative to the photo's on-screen top-left corner, computed
                // from session.image's size, so they index straight into the working image's
                // pixels.
                int imagey = touchY - (getHeight() / 2 - session.image.getHeight() / 2);
                
                Image img = image;
                int xCenter = imagex;
                int yCenter = imagey;
                int radius = brushRadius;
                // Per-channel step: a red of 5 ends at 0 after clamping, and three presses take
                // 200 down to 173.
                int amount = 9;
                
                int w = img.getWidth();
                int h = img.getHeight();
                int[] argbData = new int[w * h];
                // Reads the whole image into a row-major array with scanlength w, so pixel (x, y)
                // sits at index y * w + x.
                img.getRGB(argbData, 0, w, 0, 0, w, h);
                
                // Scans the 2r by 2r square around the center and skips corners farther than the
                // radius away; the loop bounds exclude center + radius, so the circle's rightmost
                // column and bottom row are not touched.
                for(int i = xCenter - radius; i < xCenter + radius; i++) 
                {   
                    for(int a = yCenter - radius; a < yCenter + radius; a++)
                    {     
                        double pyth = Math.sqrt((i - xCenter) * (i - xCenter) + (a - yCenter) * (a - yCenter));
                        if(pyth > radius) 
                            continue;

                        // Alpha is masked before the unsigned shift so it lands in 0..255; red,
                        // green and blue are shifted first and then masked.
                        int alfa = (argbData[a * w + i] & (255 << 24)) >>> 24;
                        int vermelho = (argbData[a * w + i] >> 16) & 255;
                        int verde = (argbData[a * w + i] >> 8) & 255;
                        int azul = argbData[a * w + i] & 255;
                        
                        vermelho -= amount;
                        verde -= amount;
                        azul -= amount;
                        
                        if(vermelho < 0)
                            vermelho = 0;
                        else if(vermelho > 255)
                            vermelho = 255;

                        if(verde < 0)
                            verde = 0;
                        else if(verde > 255)
                            verde = 255;

                        if(azul < 0)
                            azul = 0;
                        else if(azul > 255)
                            azul = 255;
                        
                        // Repacks the channels with the original alpha kept; after clamping the
                        // fields do not overlap, so adding them gives the same word as OR-ing
                        // them.
                        argbData[a * w + i] = (vermelho << 16) + (verde << 8) + azul + (alfa << 24);
                       
                    }
                }
                // A new image is built from the edited array with processAlpha true so
                // transparency survives; only the working image is replaced, so the next press
                // builds on this result.
                img = Image.createRGBImage(argbData, w, h, true);
                image = img;
                
                break;
                
            case KEY_NUM9:   
     
                // brighten the pixels inside the brush circle
                imagex = touchX - (getWidth() / 2 - session.image.getWidth() / 2);
                // Same mapping and scan as key 7, but adding the step instead, so a channel at 250
                // becomes 255 after the upper clamp.
                imagey = touchY - (getHeight() / 2 - session.image.getHeight() / 2);

                img = image;
                xCenter = imagex;
                yCenter = imagey;
                radius = brushRadius;
                amount = 9;
                
                w = img.getWidth();
                h = img.getHeight();
                argbData = new int[w * h];
                img.getRGB(argbData, 0, w, 0, 0, w, h);
            
                for(int i = xCenter - radius; i < xCenter + radius; i++) 
                {   
                    for(int a = yCenter - radius; a < yCenter + radius; a++)
                    {     
                        double pyth = Math.sqrt((i - xCenter) * (i - xCenter) + (a - yCenter) * (a - yCenter));
                        if(pyth > radius) 
                            continue;

                        int alfa = (argbData[a * w + i] & (255 << 24)) >>> 24;
                        int vermelho = (argbData[a * w + i] >> 16) & 255;
                        int verde = (argbData[a * w + i] >> 8) & 255;
                        int azul = argbData[a * w + i] & 255;
                        
                        vermelho += amount;
                        verde += amount;
                        azul += amount;
                        
                        if(vermelho < 0)
                            vermelho = 0;
                        else if(vermelho > 255)
                            vermelho = 255;

                        if(verde < 0)
                            verde = 0;
                        else if(verde > 255)
                            verde = 255;

                        if(azul < 0)
                            azul = 0;
                        else if(azul > 255)
                            azul = 255;
                        
                        argbData[a * w + i] = (vermelho << 16) + (verde << 8) + azul + (alfa << 24);
                       
                    }
                }
                img = Image.createRGBImage(argbData, w, h, true);
                image = img;
            
                break;
   
            case KEY_POUND:

                // grow the brush unless it would leave the image
                brushRadius++;
                // Grows by one, then takes the step back if the current center would sit closer
                // than the new radius to an edge of the working image. Example: with the photo's
                // left edge at 40, a center at 55 allows radius 15; growing to 16 needs 56, so the
                // radius returns to 15.
                if(brushRadius <= 0)
                {   
                    brushRadius = 1;
                    break;
                }
                
                if(touchX < getWidth() / 2 - image.getWidth() / 2 + brushRadius) 
                {    
                    brushRadius--;
                    break;
                }
                else if(touchX > getWidth() / 2 + image.getWidth() / 2 - brushRadius) 
                {   
                    brushRadius--;
                    break;
                }
                
                if(touchY < getHeight() / 2 - image.getHeight() / 2 + brushRadius)
                {    
                    brushRadius--;
                    break;
                }
                else if(touchY > getHeight() / 2 + image.getHeight() / 2 - brushRadius)  
                {   
                    brushRadius--;
                    break;
                } 
                               
                break;
                    
                // Shrinks by one but not below 1; the same bound checks follow, so a center
                // already outside the allowed band gets the old radius back.
                case KEY_STAR:               
                    brushRadius--;
                    if(brushRadius <= 0)
                    {   
                        brushRadius = 1;
                        break;
                    }

                    if(touchX < getWidth() / 2 - image.getWidth() / 2 + brushRadius) 
                    {    
                        brushRadius++;
                        break;
                    }
                    else if(touchX > getWidth() / 2 + image.getWidth() / 2 - brushRadius) 
                    {   
                        brushRadius++;
                        break;
                    }

                    if(touchY < getHeight() / 2 - image.getHeight() / 2 + brushRadius)
                    {    
                        brushRadius++;
                        break;
                    }
                    else if(touchY > getHeight() / 2 + image.getHeight() / 2 - brushRadius) 
                    {    
                        brushRadius++;
                    }
                    break; 
                    
                // Single presses of the arrow codes move the brush one pixel and clamp only the
                // edge being approached.
                case -2:
                    touchY++;
                    if(touchY > getHeight() / 2 + session.image.getHeight() / 2 - brushRadius) 
                        touchY = getHeight() / 2 + session.image.getHeight() / 2 - brushRadius;
                    break;
                    
                case -1:
                    touchY--;
                    if(touchY < getHeight() / 2 - session.image.getHeight() / 2 + brushRadius) 
                        touchY = getHeight() / 2 - session.image.getHeight() / 2 + brushRadius;
                    break;
                    
                  case -4:
                        touchX++;
                        if(touchX > getWidth() / 2 + session.image.getWidth() / 2 - brushRadius) 
                            touchX = getWidth() / 2 + session.image.getWidth() / 2 - brushRadius;
                    break;
                    
                case -3:
                        touchX--;
                        if(touchX < getWidth() / 2 - session.image.getWidth() / 2 + brushRadius) 
                            touchX = getWidth() / 2 - session.image.getWidth() / 2 + brushRadius;
                        break;
   
                // Discards every brush edit by pointing the working image back at the session's
                // photo.
                case -5:  
                      
                    image = session.image;
   
                    break;
                    
                case -6:  
                    // store the edited image, then fall through to return to the photo
                    session.image = image;
                    session.repaint();
                    
                case -7:  
                   
                    // Leaves this editor; reached directly by -7, which leaves the session's photo
                    // untouched.
                    display.setCurrent(session);
                    break;
                
        }
        // Repaints after every key, including keys that changed nothing or switched the screen
        // away.
        repaint();
    }
    
    
    /**
     * Full-screen mode is requested first so that getWidth and getHeight below can report the full
     * screen the brush is centered on.
     */
    BrushEditCanvas(Mobil_Photoshop midlet, PhotoCanvas p, Display d)
    {

        setFullScreenMode(true);   
        session = p;
        display = d;
        image = session.image;
        
        touchX = getWidth() / 2;
        touchY = getHeight() / 2;
        // The radius starts at one eighth of the photo's shorter side: a 160x120 photo gives 15,
        // and a photo under 8 pixels on a side gives 0 until # is pressed.
        if(session.image.getWidth() > session.image.getHeight())
            brushRadius = session.image.getHeight() / 8;
        else
            brushRadius = session.image.getWidth() / 8;

    }
    
}
