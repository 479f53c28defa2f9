/*
 * Shows a sheet of 30 bundled pictures (/paseImages/1.png to 30.png), lets the user pick one, then
 * place, scale and blend it onto the editor's picture. The constructor draws all pictures into one
 * sheet image and records each one's rectangle. paint and keyPressed then work in one of two
 * states held by pasting. While picking, the keys move selectedIndex and scroll the sheet; while
 * pasting, they move or scale pasteImage, and the confirm key composites it into editor.image and
 * returns to the editor.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PieceSelectCanvas extends Canvas
{
	private int selectedIndex;
	private Image pasteImage;
	private Image sheetImage;
	private Display display;
	private PhotoCanvas editor;
	private int nextX;
	private int rowY;
	private int rowHeight;
	/**
	 * Starts at 53 and grows by the wrapping picture's height plus 5 on each new row; the scroll
	 * bar is drawn only when it exceeds the screen height.
	 */
	private int sheetHeight;
	private int scrollY;
	private int[] xPositions;
	private int[] yPositions;
	private int[] widths;
	private int[] heights;
	private boolean pasting;
	private boolean scrolled;
	/**
	 * Screen y of the highlight frame: the item's sheet y when not scrolled, otherwise that y
	 * minus scrollOffset plus 2.
	 */
	private int highlightY;
	/**
	 * Sheet y of the item that started scrolling; with scrollStartIndex it places the highlight,
	 * and moving above that item undoes the scroll.
	 */
	private int scrollOffset;
	private int scrollStartIndex;
	private int pasteX;
	private int pasteY;
	private final Mobil_Photoshop app;
	
	public final void show()
	{
		display.setCurrent(this);
	}
	
	/*
	*将一个图片融入在另一个图片上位置在（x,y）处并返回一个新的图片。
	*参数：srcimage：源图片，newImage：要融入的图片
	*w,h：新图片的宽和高；x,y：新图片在原图中的位置；
	*返回值：融入后的图片
	*/ 
	private static Image blendImage(Image srcimage, Image newImage, int w, int h,int x, int y)
	{ 
		int newW = newImage.getWidth();
		int newH = newImage.getHeight();
		int[] srcRgb = new int[w * h];
		int[] newRgb = new int[newW * newH]; 
		srcimage.getRGB(srcRgb, 0, srcimage.getWidth(), 0, 0, srcimage.getWidth(), srcimage.getHeight());
		newImage.getRGB(newRgb, 0, newW, 0, 0, newW, newH); 
		for (int i = 0; i < newW; ++i)
			{for (int j = 0; j < newH; ++j)
			{
				srcRgb[(j + y) * w + x + i] = -16777216;
				// -16777216 is 0xFF000000, the alpha byte. Each picture pixel is multiplied by its
				// alpha and made opaque, as if drawn over black: 0x80FF0000 gives opacity 128, r =
				// (int)(255*128/255.0) = 128, result 0xFF800000.
				int opacity = (newRgb[j * newW + i] & -16777216) >>> 24; 
				int r=(newRgb[j * newW + i] >> 16) & 255;
				int g=(newRgb[j * newW + i] >> 8) & 255;
				int b=(newRgb[j * newW + i]) & 255;
				double dp= opacity/255.0; 
				srcRgb[(j+y)*w + i+x] =(((int)(r*dp)) << 16) +(((int)(g*dp)) << 8) +((int)(b*dp)) - 16777216;
	        }
			}
			Image destimage=Image.createRGBImage(srcRgb, w, h, true); 
			return destimage; 
	} 
		
	private static Image compositeImage(Image baseImage, Image insertImage, int insertStartX, int insertStartY)
		{//按插入图片的透明度将其混合到底图的(insertStartX,insertStartY)处
		int baseW = baseImage.getWidth();
		int baseH = baseImage.getHeight();
		int insertW = insertImage.getWidth();
		int insertH = insertImage.getHeight();
		int[] baseRgb = new int[baseW * baseH];
		int[] insertRgb = new int[insertW * insertH]; 
		baseImage.getRGB(baseRgb, 0, baseW, 0, 0, baseW, baseH);
		insertImage.getRGB(insertRgb, 0, insertW, 0, 0, insertW, insertH); 
		for (int x = 0; x < insertW; ++x)
		{
			for (int y = 0; y < insertH; ++y)
			{
				if (x + insertStartX < 0 || x + insertStartX >= baseW || y + insertStartY < 0 || y + insertStartY >= baseH) continue;//底图以外的部分不画
				int foreA = (insertRgb[y * insertW + x] & -16777216) >>> 24;
				int backA = (baseRgb[(y+insertStartY) * baseW + x + insertStartX] &-16777216) >>> 24; 
				int backR=(baseRgb[(y+insertStartY)*baseW + x+insertStartX] >> 16) & 255;
				int backG=(baseRgb[(y+insertStartY)*baseW + x+insertStartX] >> 8) & 255;
				int backB=(baseRgb[(y+insertStartY)*baseW + x+insertStartX]) & 255; 
				int foreR=(insertRgb[y * insertW + x] >> 16) & 255;
				int foreG=(insertRgb[y * insertW + x] >> 8) & 255;
				int foreB=(insertRgb[y * insertW + x]) & 255;
				// Mixes each channel and the alpha by the insert's alpha: opaque white under
				// half-alpha black (foreA 128) gives each colour (int)(255*127/255) = 127 and
				// alpha (int)(127 + 128*128/255) = 191.
				double dp= foreA/255.0;
				double dpb=1-dp;
				baseRgb[(y+insertStartY)*baseW + x+insertStartX] =(((int)(backR*dpb+foreR*dp)) << 16)+(((int)(backG*dpb+foreG*dp)) << 8) +((int)(backB*dpb+foreB*dp))+ (((int)(backA*dpb+foreA*dp)) << 24);
	        }
			}
			return Image.createRGBImage(baseRgb, baseW, baseH, true);
	} 
	//绘制菜单
	public final void paint(Graphics g)
	{
		if(this.pasting==false)
		{g.setColor(0);}//设置画笔颜色为黑色	
		else if(this.pasting==true)
		{//设置画笔颜色为背景色
			g.setColor(editor.backgroundRed,editor.backgroundGreen, editor.backgroundBlue);
		}
		g.fillRect(0, 0, getWidth(), getHeight());
		if(this.pasting==false)
		{//不是粘贴状态时，绘制菜单
			g.drawImage(sheetImage, 0, scrollY, Graphics.TOP|Graphics.LEFT);//绘制图片
			g.setColor(255,255,255);
			// The frame is 2 px larger than the item and sits at its sheet x and at highlightY,
			// which already allows for scrolling.
			g.drawRoundRect(xPositions[selectedIndex],highlightY, widths[selectedIndex] + 2, heights[selectedIndex] + 2, 2, 2);
			if(sheetHeight>getHeight())
			{//滚动条背景
				g.setColor(200,200,200);
				g.fillRect(getWidth()-6,0,6,getHeight());//背景
				g.setColor(0,0,200);
				double barHeight=(double)getHeight()/sheetHeight*getHeight();//滚动条
				// Bar height is screen/sheet times screen, and its top moves linearly with
				// selectedIndex from 1 at index 0 to 1 plus the free space at index 29; screen
				// 300, sheet 600 gives bar 150, top 151 at index 29.
				g.fillRect(getWidth()-5,(int)(1.0+(getHeight()-barHeight)/29.0*selectedIndex),4,(int)(barHeight));//滚条
			}
		}
		else if(this.pasting==true)
		{
			//将图片画在画布中央
			g.drawImage(this.editor.image,getWidth()/2,getHeight()/2,Graphics.VCENTER|Graphics.HCENTER);
			
			g.drawImage(pasteImage, pasteX,pasteY, Graphics.VCENTER|Graphics.HCENTER);
		}
		g.setColor(255,255,255);
		//初始化是否为粘贴状态来绘制下方语句
		if(this.pasting==false)
		{
			g.drawString("选定", 5,getHeight()-18, Graphics.TOP|Graphics.LEFT);
		}
		else if(this.pasting==true)
		{
			g.drawString("确定", 5,getHeight()-18, Graphics.TOP|Graphics.LEFT);
		}
		g.drawString("取消", getWidth()-5,getHeight()-18, Graphics.TOP|Graphics.RIGHT);
	}
	
	public final void keyPressed(int keyCode)
	{
		if(keyCode==-1)
		{//向上键，以4为单位移动（一行）
			if(!pasting)
			{
				// Moves back 4 items and clamps at 0; if that lands before the item that started
				// scrolling, the sheet returns to y 0.
				selectedIndex -= 4;
				if(selectedIndex <0)
				{
					selectedIndex = 0;
				}
				if(!scrolled)
				{
					highlightY = yPositions[selectedIndex];
				}
				else if(selectedIndex>=this.scrollStartIndex)
				{
					highlightY=yPositions[selectedIndex]-this.scrollOffset+2;
				}
				else 
				{
					this.scrolled=false;
					this.scrollY=0;
					highlightY = yPositions[selectedIndex];
				};
				this.repaint();
			}
			else if(pasting)
			{
				this.pasteY-=this.editor.moveStep; 
				this.repaint();
			}
		}
		else if(keyCode==-2)
		{//此处由于菜单项多，所以4为单位移动
			if(!pasting)
			{
				selectedIndex += 4;
				if(selectedIndex > 29)
				{
					selectedIndex = 29;
				}
				// Compares the item's unscrolled bottom with the screen height; the first time it
				// is passed, the sheet shifts so this item sits at y 2 and becomes the scroll
				// anchor.
				if(yPositions[selectedIndex]+heights[selectedIndex]>getHeight())
				{
					if(!scrolled)
					{
						this.scrolled=true;
						scrollY -= (yPositions[selectedIndex])-2;
						scrollOffset=yPositions[selectedIndex];
						scrollStartIndex=selectedIndex;
						highlightY=2;
					}
					else 
					{this.scrolled=true;
					highlightY=yPositions[selectedIndex]-scrollOffset+2;
					}
				}
				else
				{
					highlightY = yPositions[selectedIndex];
				}
				this.repaint();
			}
			else if(pasting)
			{
				this.pasteY+=this.editor.moveStep; 
				this.repaint();
			}
		}
		else if(keyCode==-3)
		{
			if(!pasting)
			{
				--selectedIndex;
				if(selectedIndex <0)
				{
					selectedIndex = 0;
				}
				if(!scrolled)
				{
					highlightY = yPositions[selectedIndex];
				}
				else if(selectedIndex>=this.scrollStartIndex)
				{
					highlightY=yPositions[selectedIndex]-this.scrollOffset+2;
				}
				else 
				{
					this.scrollY=0;
					this.scrolled=false;
					highlightY = yPositions[selectedIndex];
				};
				this.repaint();
			}
			else if(pasting)
			{
				this.pasteX-=this.editor.moveStep; 
				this.repaint();
			}
		}
		else if(keyCode==-4)
		{
			if(!pasting)
			{
				selectedIndex++;
				if(selectedIndex > 29)
				{
					selectedIndex = 29;
				}
				if(yPositions[selectedIndex]+heights[selectedIndex]>getHeight())
				{
					if(!scrolled)
					{
						this.scrolled=true;
						scrollY -= (yPositions[selectedIndex])-2;
						scrollOffset=yPositions[selectedIndex];
						highlightY=2;
						scrollStartIndex=selectedIndex;
					}
					else 
					{
						this.scrolled=true;
						highlightY=yPositions[selectedIndex]-scrollOffset+2;
					}
				}
				else
				{
					highlightY = yPositions[selectedIndex];
				}
				this.repaint();
			}
			else if(pasting)
			{
				this.pasteX+=this.editor.moveStep; 
				this.repaint();
			}
		}
		else if(keyCode==-6)
		{
			if(!pasting)
			{
				// The first confirm press switches to pasting and loads the picture for the
				// selected item; a failed load is ignored and pasteImage keeps its old value.
				this.pasting=true;
				try
				{this.pasteImage=Image.createImage("/paseImages/"+Integer.toString(selectedIndex+1)+".png");}
				catch(Exception ex){}
				this.repaint();
			}
			else if(pasting)
			{
				// Both pictures are drawn centred, so the piece's left edge in image coordinates
				// is pasteX minus the image's screen left minus half the piece: screen 240, image
				// 200, piece 40 at pasteX 120 gives 120 - 20 - 20 = 80.
				int x= pasteX-(getWidth()/2-editor.image.getWidth()/2)-pasteImage.getWidth()/2;
				int y= pasteY-(getHeight()/2-editor.image.getHeight()/2)-pasteImage.getHeight()/2;
				this.editor.image=PieceSelectCanvas.compositeImage(editor.image,pasteImage,x,y);
				this.editor.repaint();
				this.display.setCurrent(editor);
			}
		}
		else if(keyCode==-7)
		{
			this.display.setCurrent(editor);
		}
		else if(keyCode==Canvas.KEY_STAR)
		{
			if(pasting)
			{
				// Scales to about 4/5 with integer division, so 50 px becomes 40; when a side
				// would become 0, as with 4 px, no resize is done.
				int rectX=(pasteImage.getWidth()/5)<<2;
				int rectY=(pasteImage.getHeight()/5)<<2;
				if(rectX>0&&rectY>0)
				{this.pasteImage=this.app.resizeImage(pasteImage,rectX,rectY);}
				this.repaint();
			}
		}
		else if(keyCode==Canvas.KEY_POUND)
		{
			if(pasting)
			{
				// Scales to about 5/4 after integer division, so 42 px becomes 50.
				int rectX=(pasteImage.getWidth()/4)*5;
				int rectY=(pasteImage.getHeight()/4)*5;
				this.pasteImage=this.app.resizeImage(pasteImage,rectX,rectY);
				this.repaint();
			}
		}
	}

	//对象创建时调用
	PieceSelectCanvas(Mobil_Photoshop app,PhotoCanvas editor,Display display)
{
		//初始化参数
		this.app =app; 
		this.selectedIndex = 0;
		this.pasteImage = null;
		this.sheetImage = null;
		this.nextX = 5;
		this.rowY = 5;
		this.rowHeight = 48;
		this.sheetHeight = 53;
		this.scrollY = 0;
		this.xPositions = new int[30];
		this.yPositions = new int[30];
		this.widths = new int[30];
		this.heights = new int[30];
		this.pasting = false;
		this.scrolled = false;
		this.scrollOffset = 0;
		this.scrollStartIndex=100;
		// Full-screen mode is set before getWidth and getHeight are read, so the start position
		// and the sheet width use the whole screen.
		this.setFullScreenMode(true);
		this.pasteX=this.getWidth()/2;//初始化粘贴图片位置在画面中心
		this.pasteY=this.getHeight()/2;
		
		this.editor=editor; 
		this.display=display;
		this.sheetImage=this.app.newImage(this.getWidth(), this.sheetHeight, 0);
		try 
		{
			for (int i = 1; i < 31; i++)
			{
				this.pasteImage = Image.createImage("/paseImages/" +i+".png");
				if (rowHeight < pasteImage.getHeight())
				{
					rowHeight = pasteImage.getHeight();
				}
				// Wraps when the picture plus a 5 px margin would pass the screen edge; rowY then
				// advances by the tallest height tracked so far plus 5, and rowHeight restarts at
				// 0.
				if (nextX + pasteImage.getWidth() + 5 > getWidth())
				{
					nextX = 5;
					rowY += rowHeight + 5;
					sheetHeight += pasteImage.getHeight() + 5;
					rowHeight = 0;
				}
				// The sheet is rebuilt once per picture, 5 px taller than sheetHeight, and each
				// rectangle is recorded for the highlight and scrolling.
				sheetImage =PieceSelectCanvas.blendImage(sheetImage,pasteImage,this.getWidth(), this.sheetHeight+5, nextX,rowY);
				xPositions[i-1] = nextX;
				yPositions[i-1] = rowY;
				widths[i-1] = pasteImage.getWidth();
				heights[i-1] = pasteImage.getHeight();
				nextX += pasteImage.getWidth() + 5;
		}
	}
	catch(Exception ex)
	{
		Alert alert=new Alert("出错了！","读取剪贴板图片出错！！",null,AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		this.display.setCurrent(alert,this);
	}
		this.pasteImage=null;
		this.highlightY=yPositions[0];
	}
}
