/*
 * Previews a fading mirror image below the editor's picture and lets the user set how much of the
 * picture is mirrored. The constructor and the star and pound keys rebuild previewImage from
 * editor.image, with amount kept between 0 and 1. One key copies the preview into the editor and,
 * by falling through, returns to the editor; the other key only returns.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ReflectionCanvas extends Canvas
{
	private PhotoCanvas editor=null;
	private Display display=null;
	private Image previewImage=null;
	private double amount=0.5;
	
	public final void show()
	{
		this.display.setCurrent(this);
	}
	
	//在图片下方生成渐隐的倒影，ratio为倒影占原图高度的比例
	private static Image createReflection(Image image,double ratio)
	{
		int width=image.getWidth();
		int height=image.getHeight();
		int[] srcRgb=new int[height*width];
		// The output has 2h+1 rows: the original on top, row h left fully transparent, and source
		// row x mirrored to row 2h-x, so row h-1 lands on h+1.
		int[] destRgb=new int[width*((height<<1)+1)];
		image.getRGB(srcRgb,0,width,0,0,width,height);
		 int fade;
		 // The fade is linear. With h 100 and ratio 0.5 the step is 5.1, so alpha falls from 255
		 // at source row 99 to (int)(255-5.1*49) = 5 at row 50, and it never exceeds the pixel's
		 // own alpha. With ratio 0 no rows are mirrored.
		 double alphaStep=255.0/((double)height*ratio);
			for (int i = 0; i < srcRgb.length; ++i)
		{ destRgb[i] = srcRgb[i]; } 
			for (int y = 0; y < width; ++y)
		{ 
				for (int x = height-1; x >= height-height*ratio; --x)
			{ 
				int a = (srcRgb[x*width+y]&-16777216)>>>24;
				int r=(srcRgb[x*width+y]>>16)&255;
				int g=(srcRgb[x*width+y]>>8)&255;
				int b=(srcRgb[x*width+y])&255;
				if((int)(255.0-alphaStep*(height-1-x))>a)
				{fade=a;}
				else
				{fade=(int)(255.0-alphaStep*(height-1-x));}
				destRgb[((height<<1)-x)*width+y]=(r<<16)+(g<<8)+b+(fade<<24);
					} 
			} 
			return Image.createRGBImage(destRgb,width, (height<<1)+1, true);
	}
	
	public final void paint(Graphics g)
	{
		g.setColor(this.editor.backgroundRed,this.editor.backgroundGreen,this.editor.backgroundBlue);
		g.fillRect(0,0,getWidth(),getHeight());
		g.drawImage(previewImage, getWidth()/2,getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
		g.drawImage(editor.doneIcon,0,getHeight(),Graphics.BOTTOM|Graphics.LEFT);
		g.drawImage(editor.cancelIcon,getWidth(),getHeight(),Graphics.BOTTOM|Graphics.RIGHT);
		Font f=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		int width=f.stringWidth("*、#键");
		g.setFont(f);
		g.setColor(255,255,255);
		g.drawString("*、#键",getWidth()/2-width/2,getHeight(),Graphics.BOTTOM|Graphics.LEFT);
	}
	
	public final void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
		case Canvas.KEY_STAR:
			this.amount-=0.1;
			if(this.amount<0)
			{this.amount=0.0;}
			this.previewImage=createReflection(this.editor.image,this.amount);
			break;
		case Canvas.KEY_POUND:
			this.amount+=0.1;
			if(this.amount>1.0)
			{this.amount=1.0;}
			this.previewImage=createReflection(this.editor.image,this.amount);
			break;
		case -6:
			this.editor.image = previewImage;
			this.editor.repaint();
		case -7:
			display.setCurrent(this.editor);
			break;
		}
	    repaint();
	}
	
	public final void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}
	
	
	
	ReflectionCanvas(Mobil_Photoshop app,PhotoCanvas editor,Display display)
    {
		this.setFullScreenMode(true);
		this.editor=editor;
		this.display=display;
		this.previewImage=createReflection(this.editor.image,this.amount);
	}
}
