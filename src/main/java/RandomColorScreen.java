/*
 * Asks for a width and height on a form and, on Ok, replaces the main canvas's image with a
 * random-color picture of that size, then returns to the canvas. The constructor builds the form,
 * showForm displays it, and commandAction handles Ok or Cancel. The mode value picks noise with a
 * color per pixel (0) or vertical stripes with one color per column (1).
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * It extends Canvas only so that getWidth and getHeight supply the default sizes; paint draws
 * nothing.
 */
final class RandomColorScreen extends Canvas implements CommandListener
{
	private PhotoCanvas mainCanvas = null;		//画布
	private Display display = null;		//显示
	private Command okCommand = null;	//确定命令
	private Command cancelCommand = null;	//返回命令
	private Form form = null;					//显示的界面
	private TextField widthField = null;		//宽输入
	private TextField lengthField = null;		//高输入
	/**
	 * With 0 each pixel gets a color and with 1 each column does; with any other value Ok still
	 * returns to the canvas but leaves the image unchanged.
	 */
	private int mode = 0;
	
	public final void showForm()
	{	display.setCurrent(form);	}
	
	public final void paint(Graphics g)	{}
	
	public final void commandAction(Command c,Displayable cur)
	{	if( c == okCommand )
		{	int theWidth = Mobil_Photoshop.parseSize(widthField);
			int theLength = Mobil_Photoshop.parseSize(lengthField);
			// parseSize yields 0 for an empty or unparsable field, so that case also keeps the
			// form on screen.
			if(theWidth <= 0 || theLength <= 0)
			{	return;}	//  the form stays until both sizes make a picture
			if(mode==0) 
			{	//  every pixel gets its own random color
				int []rgbdata = new int[theWidth * theLength];
				Random r = new Random();
				for(int i = 0; i < theWidth * theLength; i++)
				{	rgbdata[i] = (r.nextInt() % 255 << 16) + (r.nextInt() % 255 << 8) + r.nextInt() % 255 - 16777216;}
				mainCanvas.image=Image.createRGBImage(rgbdata, theWidth, theLength, false);
			}
			else if(mode==1)
			{	mainCanvas.image=createRandomImage(theWidth,theLength);}
            mainCanvas.repaint();
            // Dropping the form, fields and commands makes this screen single-use, so showForm
            // afterwards has no form to show.
            form = null;
            widthField = lengthField = null;
            okCommand = cancelCommand = null;
            display.setCurrent( mainCanvas );
		}
        else if( c == cancelCommand )
        {	form = null;
            widthField = lengthField = null;
            okCommand = cancelCommand = null;
            display.setCurrent( mainCanvas );
        }
	}
	
	//创建随机颜色
	private static Image createRandomImage(int width, int height)
	{	//  Create RGB image data with random colors  
		int []rgbdata = new int[width * height];
		Random r = new Random();
		
		int localR, localG, localB;
		int rgb;
		for(int i = 0; i < width; i++)
		{//	every loop to the width
			//  get a random integer value for each component
			localR = r.nextInt() % 255;
			localG = r.nextInt() % 255;
			localB = r.nextInt() % 255;
			//  get the color
			rgb = (localR << 16) + (localG << 8) + localB - 16777216;
			// Every row of column i gets the same color: with width 4, column 1, row 2 lands at
			// index 2*4+1 = 9.
			for(int j = 0; j < height; j++)
			{	rgbdata[j * width + i] = rgb;}
		}
		//  create RGB image
		return Image.createRGBImage(rgbdata, width, height, false);
	}

	
	
	RandomColorScreen(Mobil_Photoshop midlet,PhotoCanvas canvas,Display display1,int mode1)
	{	this.mainCanvas = canvas;
		this.display = display1;
		this.mode=mode1;
		
		okCommand = new Command("Ok", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.EXIT, 1);
		
		//  Create the image dimension form  
		form = new Form("Set size of random color!");
		
		// The numeric fields take at most 3 characters, so sizes stay under 1000 pixels.
		widthField = new TextField("Enter the width (pixels):", 
								   Integer.toString(getWidth()), 3, TextField.NUMERIC);
		
		lengthField = new TextField("Enter the length (pixels):", 
				   				Integer.toString(getHeight()), 3, TextField.NUMERIC);

		form.append(widthField);
		form.append(lengthField);
		
		form.append("Tip:\nThis feature allow you to produce a custom size!");
		
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener( this );
	}
}
