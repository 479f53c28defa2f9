import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

//文件浏览器
final class FileBrowser extends Thread implements CommandListener
{
	private String path;
	private List fileList;
	private Command openCommand;
	private Command cancelCommand;
	/**
	 * Passed unchanged to every ImageLoader started here; the loader uses it to decide where the
	 * picture goes.
	 */
	private int mode;
	private final Mobil_Photoshop owner;
	
	
	FileBrowser(Mobil_Photoshop owner,int mode)
	{
		//设置目录显示的List对象，起始路径的设定，cancelCommand:选择是否退出

		this.owner=owner;
		this.path = "file:///"; 
		this.openCommand = new Command("Открыть", Command.SCREEN, 1);
		this.cancelCommand = new Command("Отмена",Command.EXIT, 1);
		this.mode=mode;
	}

	//线程启动时调用
	public final void run()
	{  
		fileList =owner.listDir(this.path); 
		fileList.addCommand(this.openCommand);
		fileList.addCommand(this.cancelCommand);
		fileList.setCommandListener(this);
		Mobil_Photoshop.getDisplay(owner).setCurrent(fileList);
	}
	
	//处理打开与取消命令
	public final void commandAction(Command cmd, Displayable disp)
	{
		if (cmd == this.openCommand || cmd == List.SELECT_COMMAND)
		{
			try
			{
				// On an empty list getSelectedIndex() returns -1, so getString throws and the
				// catch below shows the error alert over the canvas.
				String fileName = fileList.getString(fileList.getSelectedIndex());
				if (fileName.endsWith("/"))
				{
					this.path += fileName;
					fileList.deleteAll();
					fileList = owner.listDir(this.path);
					fileList.addCommand(this.openCommand); 
					fileList.addCommand(this.cancelCommand);
					fileList.setCommandListener(this);
					Mobil_Photoshop.getDisplay(owner).setCurrent(fileList);
				}
				else
				{
					ImageLoader fileReader=new ImageLoader(this.owner,this.path + fileName,this.mode);
					fileReader.start(); 
				}
			}
			catch(Exception ex)
			{
				Alert alert=new Alert("", "", null, AlertType.ERROR);
				Mobil_Photoshop.getDisplay(owner).setCurrent(alert,Mobil_Photoshop.getCanvas(owner));
			}
		}
		else if(cmd == this.cancelCommand)
		{
			if (!this.path.equals("file:///"))
			{
				this.path = this.path.substring(0, this.path.length() - 1);
				this.path = this.path.substring(0, this.path.lastIndexOf('/') + 1);
				fileList.deleteAll();
				fileList = owner.listDir(this.path);
				fileList.addCommand(this.openCommand);
				fileList.addCommand(this.cancelCommand);
				fileList.setCommandListener(this);
				Mobil_Photoshop.getDisplay(owner).setCurrent(fileList);
			}
			else
			{
				PhotoCanvas.resetMode(Mobil_Photoshop.getCanvas(owner), 0);//没选图片就离开：画布回到普通模式 left without a picture: the canvas is back in mode 0
				Mobil_Photoshop.getDisplay(owner).setCurrent(Mobil_Photoshop.getCanvas(owner));
			}
		}
	}
}
