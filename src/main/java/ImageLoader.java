/*
 * Reads a whole file through a FileConnection, decodes it as an Image and routes it by mode. Mode
 * 0 replaces the canvas's main image and records its size and path. Mode 1 sets a semi-transparent
 * layer image, and mode 2 sets that layer and opens a new ImageEditCanvas on it. Any other mode
 * decodes the file but changes no screen, and any exception while reading or decoding shows an
 * error alert.
 */
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

final class ImageLoader extends Thread
{
	private String path;
	private byte[] data;
	private int mode;
	private final Mobil_Photoshop owner;

	//初始化路径和加载模式
	public ImageLoader(Mobil_Photoshop owner,String path,int mode)
	{
		this.owner=owner;
		this.path = path;
		this.mode = mode;		
	}
	//线程启动时调用
	public final void run()
	{
		try
		{
			//打开文件连接，创建数据输入流，开辟1024字节内存空间，将输入流读入字节
			FileConnection filecon = (FileConnection)Connector.open(this.path);
			DataInputStream is = filecon.openDataInputStream();
			int bytesRead = 0;
			data = new byte[1024];
			int iBufferSize=1024;
			int inRead=0;
			while ((inRead = is.read()) != -1)
			{
				data[bytesRead] = (byte)inRead;
				++bytesRead;
				// The buffer grows by 1024 bytes each time it fills: a 2500-byte file grows it to
				// 2048, then 3072, and the trim below cuts it to 2500.
				if(bytesRead>=iBufferSize)
				{
					iBufferSize+=1024;
					byte[] tmpdata=new byte[iBufferSize];
					System.arraycopy(data,0,tmpdata,0,bytesRead);
					data=null;data=tmpdata;
				}
			}
			//如果文件大小不是1024字节的整数倍，截去缓冲区多余部分
			if(bytesRead%1024!=0)
			{
				byte[] tmpdata=new byte[bytesRead];
				System.arraycopy(data,0,tmpdata,0,bytesRead);
				data=null;data=tmpdata;
			}
			//读取完毕，关闭流
			if (is != null)
			{is.close();}

			if (filecon != null)
			{filecon.close();}
			// Only the first bytesRead bytes are decoded, so a size that is an exact multiple of
			// 1024, which keeps 1024 spare bytes, still decodes correctly; an empty file gives
			// length 0 and ends in the catch.
			Image img = Image.createImage(data, 0, bytesRead);
			if (this.mode == 0)
			{
				Mobil_Photoshop.getCanvas(this.owner).image = img;
				Mobil_Photoshop.getCanvas(this.owner).fileSize = bytesRead;
				Mobil_Photoshop.getCanvas(this.owner).filePath = this.path;
				Mobil_Photoshop.getCanvas(this.owner).repaint();
				Mobil_Photoshop.getDisplay(this.owner).setCurrent(Mobil_Photoshop.getCanvas(this.owner));
			}
			else if (this.mode == 1)
			{
				Mobil_Photoshop.getCanvas(this.owner).layerImage = this.owner.TransparentImage(img,150); 
				//	这里的150是透明度的数字表示
				Mobil_Photoshop.getCanvas(this.owner).filePath = this.path;
				Mobil_Photoshop.getCanvas(this.owner).repaint();
				Mobil_Photoshop.getDisplay(this.owner).setCurrent(Mobil_Photoshop.getCanvas(this.owner));
			}
			else if (this.mode == 2)
			{
				Mobil_Photoshop.getCanvas(this.owner).layerImage =this.owner.TransparentImage(img,150); 
				Mobil_Photoshop.getCanvas(this.owner).subScreen=null;
				Mobil_Photoshop.getCanvas(this.owner).subScreen=new ImageEditCanvas(this.owner,Mobil_Photoshop.getCanvas(this.owner),mode);
				Mobil_Photoshop.getDisplay(this.owner).setCurrent(Mobil_Photoshop.getCanvas(this.owner).subScreen);
			}
		}
		catch(Exception ex)
		{	//读不出图片时提示，回到文件列表 a file that gives no picture is told, then the list is back
			Mobil_Photoshop.getDisplay(this.owner).setCurrent(new Alert("Wrong!", "Can't open the picture!", null, AlertType.ERROR));
		}
	}


}
