/*
 * Previews the editor's picture turned by a whole number of degrees and lets the user keep or drop
 * the result. Each angle change rotates editor.image afresh through the app's rotateImage, so
 * steps never add up. One key resets to the unrotated picture, and the commit key writes
 * rotatedImage into the editor before falling through to return to it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RotateCanvas extends Canvas
{
	private PhotoCanvas editor;
	private Display display;
	/**
	 * Counted in degrees; pound lowers it but not below 0, and star raises it without limit.
	 */
	private int angle;
	private double angleStep;
	private Image rotatedImage;
	private final Mobil_Photoshop app;
	
	public final void show()
	{
		this.display.setCurrent(this);
	}
	
	public final void paint(Graphics g)
	{
		g.setColor(this.editor.backgroundRed,this.editor.backgroundGreen,this.editor.backgroundBlue);
		g.fillRect(0,0,getWidth(),getHeight());
		g.drawImage(rotatedImage, getWidth() / 2,getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
		
		// The gradient bar is drawn only when the editor has one, and the icons and labels drawn
		// after it cover it.
		if(editor.gradientBar!=null)
		{g.drawImage(this.editor.gradientBar,0,getHeight(),Graphics.BOTTOM|Graphics.LEFT);}
		g.drawImage(editor.doneIcon, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(editor.cancelIcon, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL);
		int width=f.stringWidth("重做");
		g.setFont(f);
		g.setColor(255,255,255);
		g.drawString("试试*、#键", editor.doneIcon.getWidth()+2,getHeight(),Graphics.BOTTOM|Graphics.LEFT);
		g.drawString("重做", getWidth()/2-width/2,getHeight(),Graphics.BOTTOM|Graphics.LEFT);
		g.drawString("旋转角度："+angle,getWidth()-editor.cancelIcon.getWidth()-2,getHeight(),Graphics.BOTTOM|Graphics.RIGHT);
	}
	
	public final void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
		case Canvas.KEY_POUND:
			angle--;
			if(angle<0)
			{angle=0;}
			rotatedImage=this.app.rotateImage(editor.image,angle*angleStep);
			break;
		case Canvas.KEY_STAR:
			angle++;
			rotatedImage=this.app.rotateImage(editor.image,angle*angleStep);
			break;
		case -5:
			rotatedImage=editor.image;
			angle=0;
			break;
		case -6:
			editor.image = rotatedImage;
			editor.repaint();
		case -7:
			display.setCurrent(editor);
			break;
		}
	    repaint();
	}
	
	public final void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}
	
	
	
	RotateCanvas(Mobil_Photoshop app,PhotoCanvas editor,Display display)
    {
		this.app=app;
		this.editor=null;
		this.display=null;
		this.angle=0;
		// About π/180, so angle*angleStep turns the degree count into radians; 90 gives about
		// 1.5708.
		this.angleStep=0.017453292500000002;
		this.rotatedImage=null;
		
		this.setFullScreenMode(true);
		this.editor=editor;
		this.display=display;
		this.rotatedImage=this.editor.image;
	}
}
