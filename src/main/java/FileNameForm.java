/*
 * Asks for a file name on a Form and saves the editor's picture as a PNG under that name. The
 * constructor builds the form and registers itself as listener, and show() must be called to
 * display it. OK starts a PngSaveTask thread, while any other command returns to the editor.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class FileNameForm implements CommandListener
{
	private Form form;
	private PhotoCanvas editor;
	private Display display;
	private TextField fileNameField;
	private Command okCommand;
	private Command cancelCommand;
	private final Mobil_Photoshop app;
	
	public final void show()
    {
		this.display.setCurrent(form);
	}
	
	
	public final void commandAction(Command cmd,Displayable disp)
	{
		if(cmd==this.okCommand)
		{
			this.editor.appName=fileNameField.getString();
			PngSaveTask saveTask=new PngSaveTask(app,"file://localhost/e:/"+editor.appName+".png",2);
			saveTask.start();
		}
		else 
		{
			this.display.setCurrent(this.editor);
		}
	}
	
	FileNameForm(Mobil_Photoshop app,PhotoCanvas editor,Display display)
	{		
		this.app=app;
		this.form=null;
		this.editor=null;
		this.display=null;
		this.fileNameField=null;
		
		this.editor=editor;
		this.display=display;
		this.form=new Form("设置文件名！");
		this.fileNameField=new TextField("请输入文件名：","",20,TextField.ANY);
		this.okCommand=new Command("确定",Command.SCREEN,1);
		this.cancelCommand=new Command("取消",Command.EXIT,1);
		
		this.form.append(this.fileNameField);
		this.form.addCommand(this.okCommand);
		this.form.addCommand(this.cancelCommand);
		this.form.setCommandListener(this);
	 }
}
