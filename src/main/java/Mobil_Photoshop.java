import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Mobil_Photoshop extends MIDlet implements CommandListener 
{	private Display display = Display.getDisplay(this);
	private Alert alert = null;
	private PhotoCanvas canvas;						//画布, 显示图片以及操作
	
	
	public static byte[] HEADChunk = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
	public static byte[] tRNSChunk = {0, 0, 0, 1, 0x74, 0x52, 0x4E, 0x53, 0, 0x40, (byte)0xE6, (byte)0xD8, 0x66};
	public static byte[] IENDChunk = {0, 0, 0, 0, 0x49, 0x45, 0x4E, 0x44, (byte)0xAE, 0x42, 0x60, (byte)0x82};
	
	public static int IDATPOS;
	
/***************************************************************************
 *                              算法集合                                    *
 ***************************************************************************/	
	
	
	
	/**
	* 逐渐变化线图像<br>
	* 生成一个填充线形渐变色的图像
	* Produce a Graduallychanged line Image(Color)<br>
	* Produce a Image constitute by gradually changed line color.
	* @param width	宽度 the width of the image
	* @param height	高度 the height of the image
	*/
	public Image GraduallyChangedLineImage(int width, int height,int red1,int green1,int blue1,int red2,int green2,int blue2) 
	{	Image image=Image.createImage(width, height);
	   	Graphics g1 = image.getGraphics(); 
	   	double x = ((double) red1 - (double) red2) / (double) height; 
		double y = ((double) green1 - (double) green2) / (double) height; 
		double z = ((double) blue1 - (double) blue2) / (double) height; 

		for (int i = 0; i < height; i++) 
		{	g1.setColor(red2 + (int) (x * i), 
			green2 + (int) (y * i), 
			blue2 + (int) (z * i)); 
			g1.drawLine(0, i, width, i); 
		} 
		return image;	
	}
	
	/**
	* 周围环绕的透明效果<br>
	* 给图像设置"圆"形透明效果<br>
	* Set "circle" transparent effect to Image 
	* @param image	原图像	the image you want to process
	* @param mode	0为外边界圆圈透明，1为内边界圆圈透明 
	* 0 is all sides transparent,1 is center transparent
	*/
	public Image TransparentAround(Image image,int mode) 
	{	int width = image.getWidth();
		int height = image.getHeight();
		double x0 = width / 2;
		double y0 = height / 2;

		int pixels[] = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height); 

		for (int x = 0; x < width; x++) 
		{	for (int y = 0; y < height; y++) 
			{	double pixel_alpha = (double)((pixels[width * y + x] & 0xff000000) >>> 24) / 255.0d; 
				int R = (pixels[width * y + x] >> 16) & 0xFF; 
				int G = (pixels[width * y + x] >> 8) & 0xFF; 
				int B = pixels[width * y + x] & 0xFF; 
				double r = (Math.abs(y - y0) / y0 + Math.abs(x - x0) / x0) / 2.0d; 
				if (mode==0) 
					{	if (1.0d - r > pixel_alpha) 
						{	r = 1.0d - pixel_alpha;} 
					} 
					else if (mode==1) 
						{	if (r > pixel_alpha) 
							{	r = pixel_alpha; 
							} 
						} 
				if (mode==0) 
				{	pixels[width * y + x] = (R << 16) + (G << 8) + B + ((255 - (int)(r * 255.0d))<< 24);}
				else if (mode ==1) 
				{	pixels[width * y + x] = (R << 16) + (G << 8) + B
						+ (((int)(r * 255.0d))<< 24);
				} 
			} 
		} 
		return Image.createRGBImage(pixels, width, height, true);
	}
	
	/**
	* 大小处理<br>
	* 对图像大小进行处理<br>
	* adjust size of the Image
	* @param image	原图像	the image you want to process
	* @param newWidth	新宽度 new width
	* @param newHeight	新高度 new height
	*/
	
	public Image resizeImage(Image image, int newWidth, int newHeight)
	{	int width = image.getWidth();
		int height = image.getHeight();
		int [] dist = new int[newWidth * newHeight];
		int [] src = new int[width * height];

		image.getRGB(src, 0, width, 0, 0, width, height); 

		for (int i = 0; i < newHeight; ++i)
		{	for (int j = 0; j < newWidth; ++j)
			{	dist[j + i * newWidth] = src[j * width / newWidth + i * height / newHeight * width];}
		}
		return Image.createRGBImage(dist, newWidth, newHeight, true);
	}
	
	/**
	* 自动蒙版<br>
	* 去掉左上角像素的背景色<br>
	* 透明掉背景色的所有颜色
	* eliminated the background color of the top left pixel,make it transparent
	* @param image	原图像	the image you want to process
	*/
	public Image autoMask(Image image)
	{	int width = image.getWidth();
		int height = image.getHeight();
		int [] dist = new int[width * height];
		int [] src = new int[width * height];
		image.getRGB(src, 0, width, 0, 0, width, height); 
		int black=src[0];
		for (int i = 0; i < src.length; i++)
		{	if(src[i]==black)
			{	dist[i]=0;}
			else 
			{	dist[i]=src[i];}
		}
		return Image.createRGBImage(dist, width, height, true);
	}

	/**
	 * 图像的透明度设置(有效透明)<br>
	 * 设置图像的透明度<br>
	 * set transparent value of the Image
	 * 
	 * @param image	原图像	the image you want to process
     * @param alpha	透明度，0为全透，255为不透	the level of transparent
	 */
	public Image TransparentImage(Image image,int alpha)
	{	int width = image.getWidth();
		int height = image.getHeight();
		int [] dist = new int[width * height];
		image.getRGB(dist, 0, width, 0, 0, width, height); 
		int RGB=0;
		for (int i = 0; i < dist.length; i++)
		{	RGB=(dist[i] >> 16) & 0xFF; 
			RGB<<= 8;
			RGB+=(dist[i] >> 8) & 0xFF;
			RGB<<=8;
			RGB+=dist[i] & 0xFF;
			RGB+=alpha<<24;
			dist[i]=RGB;
		}
		return Image.createRGBImage(dist, width, height, true);
	}
	
	/**
	 * 图像中心绕点旋转矫正<br>
	 * 图像绕中心点旋转矫正<br>
	 * rotate the Image by an angle
	 * 
     * @param image	原图像	the image you want to process
     * @param angle	旋转角度 turn angle
	 */
	public Image rotateImage(Image image, double angle)
	{	int width = image.getWidth();
		int height = image.getHeight();
		
		int [] dist = new int[width * height];
		image.getRGB(dist, 0, width, 0, 0, width, height); 
		width = image.getWidth();
		height = image.getHeight();
		int ROWNO = (int)Math.sqrt(width*width + height*height);
		int COLNO = ROWNO;
		int[] rotatedPixels= new int[ROWNO * COLNO];
		
		double COS =  Math.cos(angle);
		double SIN =  Math.sin(angle);
		double xCOS =  -(ROWNO/2) * COS;
		double ySIN =  ((COLNO/2)* SIN);
		for(int row=0; row<COLNO; row++)
		{	double x =  xCOS + (row-COLNO/2)*SIN;
			double y =  ySIN + (row-(COLNO/2))* COS;
			
			int xInt = (int)x;
			int yInt = (int)y;
			for(int col= 0; col<ROWNO; col++)
			{	if(xInt >= -width/2 && xInt < width/2 && yInt >= -height/2 && yInt < height/2)
				{	rotatedPixels[row*COLNO + col] = dist[(yInt+height/2)*width +xInt+width/2];}
				x += COS;
				y -= SIN;
				xInt = (int)x;
				yInt =(int)y;
			}
		}
		return Image.createRGBImage(rotatedPixels, ROWNO, COLNO, true);
	} 

	/**
	* 生成指定大小的图片 不是在已存在的图片上修改！<br>
	* Makes an image in the size you specified! don't update existing image! 
	*@param width 宽度(pixels) the width of the image
	*@param height 高度(pixels) the height of the image
	*@param rgb 填充的 RGB值 the color from which you want to fill the image
	*/
	public Image newImage(int width, int height,int rgb)
	{	int pixels[] = new int[width*height];
		for(int i=0;i<pixels.length;i++)
		{	pixels[i]=rgb;}
	   	Image img = null;
	   	try 
	   	{	img = Image.createRGBImage(pixels, width, height,true);}
	   	catch (Exception e) 
	   	{	img = null;}
	   	return img;
	}  
	
	/**
	* 透明圆圈<br>
	* Transparent Circle Image
	* @param radius	半径 : 圆的半径 the radius of the circle (pixels) 
	* @param r	填充的 RGB颜色之 R the color from which you want to fill the circle
	* @param g	填充的 RGB颜色之 G the color from which you want to fill the circle
	* @param b	填充的 RGB颜色之 B the color from which you want to fill the circle
	* @param alpha 透明度 Transparent value η(O -- 255,O make an transparent image) 
	*/
	  public Image makeTransparentCircle(int radius,int r,int g,int b,int alpha) 
	  {
		   int[] pixels = new int[radius*radius * 4];
		   int rgb = 0;
		   rgb += r << 16;
		   rgb += g << 8;
		   rgb += b;
		   rgb += alpha <<24;
		   for (int i = 0; i < 2 * radius; i++) 
		   {	for (int j = 0; j < 2 * radius; j++) 
				{	double temp = Math.sqrt((i - radius) * (i - radius) + (j - radius) * (j - radius));
					if (temp <= radius) 
					{	pixels[(j * radius << 1) + i] = rgb;}
					else 
					{	pixels[(j * radius << 1) + i] = 0;}
				}
		   }
		   return Image.createRGBImage(pixels, 2 * radius, 2 * radius, true);
	  }  

	/**
	* 绘制矩形,支持透明<br>
	* Draw a rectangle,Support transparent<br>
	* @param image	原图像 the image you want to process
	* @param x1	左顶点x1 left top element of x1
	* @param y1	左顶点y1 left top element of y1
	* @param x2	宽度 the width of the rectangle
	* @param y2	高度 the height of the rectangle
	* @param r	填充的 RGB颜色之 R the color from which you want to fill the rectangle
	* @param g	填充的 RGB颜色之 G the color from which you want to fill the rectangle
	* @param b	填充的 RGB颜色之 B the color from which you want to fill the rectangle
	* @param alpha 透明度 Transparent value η(O -- 255,O make an transparent image) 
	* @param transparent 是否支持透明效果 whether the result keeps transparency
	*/
	public Image drawRectangle( Image image,int x1, 
			   int y1, int x2, 
			   int y2, int r, int g, int b, boolean transparent, int alpha) 
	{	int canvaswidth = image.getWidth();
		int canvasheight = image.getHeight();
	   	int pixels[] = new int[canvaswidth * canvasheight];

	   	int ans=0;
	   	double par = alpha/255d;
		image.getRGB(pixels, 0, canvaswidth, 0, 0, canvaswidth, canvasheight); 
	   	for (int i = 0; i < x2; i++) 
	   	{	for (int j = 0; j < y2; j++) 
	   		{	ans = (int) (r*par) + (int) ((pixels[(j + y1) * canvaswidth + i + x1] >> 16 & 0xff) * (1 - par));
	   			ans <<= 16;
	   			ans += (int) (g*par) + (int) ((pixels[(j + y1) * canvaswidth + i + x1] >> 8 & 0xff) * (1 - par))<< 8;
	   			ans += (int) (b*par) + (int) ((pixels[(j + y1) * canvaswidth + i + x1] & 0xff) * (1 - par));
	   			ans += 0xff000000;
	   			
	   			pixels[(j + y1) * canvaswidth + i + x1] = ans;
	   		} 
	   	} 
	   	return Image.createRGBImage(pixels, canvaswidth, canvasheight, transparent);
	} 
	
	/**
	* 绘制圆圈,支持/不支持透明<br> 
	* Draw a circle,Support transparent<br>
	* @param image	原图像 the image you want to process
	* @param x1	左顶点x1 left top element of x1
	* @param y1	左顶点y1 left top element of y1
	* @param radius	半径 the radius of the circle
	* @param r	填充的 RGB颜色之 R the color from which you want to fill the circle
	* @param g	填充的 RGB颜色之 G the color from which you want to fill the circle
	* @param b	填充的 RGB颜色之 B the color from which you want to fill the circle
	* @param alpha 透明度 Transparent value η(O -- 255,O make an transparent image) 
	* @param transparent 是否支持透明效果 whether the result keeps transparency
	*/
	public Image drawCircle( Image image,int x1, 
									int y1, int radius, 
									int r, int g, int b, boolean transparent, int alpha)
	{	int canvaswidth = image.getWidth();
		int canvasheight = image.getHeight();
		
	   	int pixels[] = new int[canvaswidth * canvasheight];
	   	image.getRGB(pixels, 0, canvaswidth, 0, 0, canvaswidth, canvasheight);

	   	int ans = 0;
	   	double par = alpha / 255d;
	   	int x = 0, y = 0, r1, x2, y2, i, j, x3, y3;
	   	double temp = 0;
	   	x2 = x1 + radius;
	   	y2 = y1 + radius;

	   	if (x1 < 0) 
	   	{	x3 = 0;}
	   	else 
	   	{	x3 = x1; 
	   	}
	   	if (y1 < 0) 
	   	{	y3 = 0;}
	   	else 
	   	{	y3 = y1; 
	   	}
	   	if (x1 + 2 * radius > canvaswidth) 
	   	{	x = canvaswidth;}
	   	else 
	   	{	x = x1 + 2 * radius;
	   	}

	   	if (y1 + 2 * radius > canvasheight) 
	   	{	y = canvasheight;}
	   	else 
	   	{	y = y1 + 2 * radius;
	   	}

	   	for (i = x3; i < x; i++) 
	   	{	for (j = y3; j < y; j++) 
			{	temp = Math.sqrt((x2 - i) * (x2 - i) + (y2 - j) * (y2 - j));
				r1 = (int) temp;

				if (r1 <= radius) 
				{	ans = (int) (r*par) + (int) ((pixels[j * canvaswidth + i] >> 16 & 0xff) * (1 - par));
					ans <<= 16;
					ans += (int) (g*par) + (int) ((pixels[j * canvaswidth + i] >> 8 & 0xff) * (1 - par)) << 8;
					ans += (int) (b*par) + (int) ((pixels[j * canvaswidth + i] & 0xff) * (1 - par));
					ans += 0xff000000;
					pixels[j * canvaswidth + i] = ans;
				} 
	   		} 
	   	} 
	   	return Image.createRGBImage(pixels, canvaswidth, canvasheight, transparent);
	}

	/**
	* 绘制直线<br>
	* Draw A Line by Two points<br>
	* @param image	原图像 the image you want to process
	* @param x1	起点x1 start point x1
	* @param y1	起点y1 start point y1
	* @param x2	终点x2 end point x2
	* @param y2	终点y2 end point y2
	* @param r	填充的 RGB颜色之 R the color of the line
	* @param g	填充的 RGB颜色之 G the color of the line
	* @param b	填充的 RGB颜色之 B the color of the line
	*/
 	public Image Line(Image image,int x1,int y1,int x2,int y2,int r,int g,int b)
	{	int canvaswidth = image.getWidth();
		int canvasheight = image.getHeight();
		
		int[] pixels=new int[canvaswidth*canvasheight];
		int rgb=0;
		rgb+= r<<16;
		rgb+= g<<8;
		rgb+= b;
		image.getRGB(pixels,0,canvaswidth,0,0,canvaswidth,canvasheight);//抓取原图像像素赋与pixels数组
		double k=((double)y2-(double)y1)/((double)x2-(double)x1); 		// 高对宽的比例 
		double b1=y1-k*x1;	//直线的截距
		int p;	//像素下标
		for(int x=Math.min(x1,x2);x<Math.max(x1,x2);x++)
		{	double y=k*x+b1;
			p=(int)y*canvaswidth+x;
			pixels[p]=rgb+(pixels[p]>>24<<24);
		}
		for(int y=Math.min(y1,y2);x1==x2 && y<Math.max(y1,y2);y++)	//竖线没有斜率 a vertical line has no slope
		{	p=y*canvaswidth+x1;
			pixels[p]=rgb+(pixels[p]>>24<<24);
		}
		return Image.createRGBImage(pixels,canvaswidth,canvasheight, true);
	}
	
	/**
	* 判断记录存储是否存在<br>
	* Checks whether the record store exists
	* @param name	记录存储的名称 the name of the record store
	*/
	public boolean existRecordStore(String name) 
	{	RecordStore recs= null;
		try 
		{	recs = RecordStore.openRecordStore(name, false);
		}
		catch (RecordStoreException e) //打开失败，说明不存在（有异常）
		{	return false;
	  	}
		finally //最终（注意是要执行的）
		{	try 
			{	recs.closeRecordStore();
		  	}
			catch (Exception e) 
			{	}
		}
		return true;
	}  
	
	/**
	 * 包装RGB<br>
	 * 将三个单色值r,g,b组成一个rgb值;
	 * @param R RGB颜色之 R
	 * @param G RGB颜色之 G
	 * @param B RGB颜色之 B
	 */
	static protected int packRgb(int R,int G,int B)
	{	return (R<<16)+(G<<8)+B-16777216;	}

	/**
	 * 尺寸输入<br>
	 * the number in a size field, 0 when the field is empty
	 * @param field 宽或高的输入框 the width or height field
	 */
	static int parseSize(TextField field)
	{	try
		{	return Integer.parseInt(field.getString());}
		catch(NumberFormatException e)
		{	return 0;}
	}


	/**
	 * 链接跳转<br>
	 * MidLet URL Jump Mothod
	 */
	protected final void openWebsite()
	{	try
		{	platformRequest("http://mobile-editor.example");}
		catch(Exception e)
		{	Alert info = new Alert("Wrong!", "Browser doesn't support. \nVisit: mobile-editor.example", null, AlertType.ERROR); 
			display.setCurrent(info);
		}
	}
	
	
	

 	
/***************************************************************************
 *                              程序方法集合                               *
 ***************************************************************************/	  	
	
 	
 	
 	/**
 	 * 判断是否支持文件系统<br>
 	* 返回值为true说明支持 其他返回false
 	* true is supported,otherwise false
 	*/
	public boolean supportedFileSystem() 
	{
		String version = System.getProperty("microedition.io.file.FileConnection.version");
		if (version != null) 
		{ 
			return true; 
		}
		return false;
	}
	public List listDir(String dirname)
	{
		if (!supportedFileSystem()) {
			System.out.print("Your phone doesn't support");
			return null;
		}
		List dirlist = new List("E："+'\\'+"Mobil Photoshop"+'\\', List.IMPLICIT);
		try {
			if (dirname.equals("file:///")) {
				Enumeration roots = FileSystemRegistry.listRoots();
				while (roots.hasMoreElements()) {
					dirlist.append(roots.nextElement().toString(), null);
				}
				return dirlist;
			}
			FileConnection fileconn = (FileConnection) Connector.open(dirname);
			if (!fileconn.exists())
				return null;
			Enumeration root = fileconn.list();

			while (root.hasMoreElements()) {
				dirlist.append(root.nextElement().toString(), null);
			}
			fileconn.close();
		} catch (Exception ioe) {
			return null;
		}
		return dirlist;
	}
	
/***************************************************************************
 *                               手机操作方法                               *
 ***************************************************************************/
	
	protected void startApp() 
	{	canvas = new PhotoCanvas(this);		
		canvas.repaint();
		display.setCurrent(canvas);
	}
	protected void pauseApp() 
	{	}
	protected void destroyApp(boolean unconditional) 
	{	}
	public void commandAction(Command c, Displayable d) 
	{}
	
	/**返回显示对象*/
	static Display getDisplay(Mobil_Photoshop midlet) 
	{	return midlet.display;
	}
	/**画布<p>主运行模块*/
	static PhotoCanvas getCanvas(Mobil_Photoshop midlet) 
	{	return midlet.canvas;
	}
	/**返回警告模块*/
	static Alert getAlert(Mobil_Photoshop midlet) 
	{	return midlet.alert;
	}
	/**设置警告模块*/
	static Alert setAlert(Mobil_Photoshop midlet,Alert x) 
	{	midlet.alert=x;
		return midlet.alert;
	}
	

}
