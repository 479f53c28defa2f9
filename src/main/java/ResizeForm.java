/*
 * Asks for a new width and height for the editor's picture and resizes it on OK. The numeric
 * fields start with the sizes passed to the constructor. commandAction stores the parsed values in
 * the PhotoCanvas, replaces its image with the result of photoshop.resizeImage, repaints, and
 * switches back to the editor. This Canvas draws nothing itself, because show displays the form.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

final class ResizeForm extends Canvas implements CommandListener {

    private TextField widthField = null;
    private TextField heightField = null;
    private Form form = null;
    private int width = 0;
    private int height = 0;
    private PhotoCanvas editor = null;
    private Command okCommand = null;
    private Command cancelCommand = null;
    private Display display = null;
    private final Mobil_Photoshop photoshop;

    public final void show() {
        display.setCurrent(this.form);
    }

    public final void paint(Graphics g) {
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.okCommand) {
            // Both sizes are read before any is stored. An empty field reads as 0, and the form
            // stays until both sizes make a picture.
            int newWidth = Mobil_Photoshop.parseSize(this.widthField);
            int newHeight = Mobil_Photoshop.parseSize(this.heightField);
            if (newWidth <= 0 || newHeight <= 0) {
                return;
            }
            PhotoCanvas.setImageWidth(this.editor, newWidth);
            PhotoCanvas.setImageHeight(this.editor, newHeight);
            // The size is read back through the PhotoCanvas getters, so the image is scaled to
            // exactly the values just stored.
            this.editor.image = this.photoshop.resizeImage(this.editor.image, PhotoCanvas.getImageWidth(this.editor), PhotoCanvas.getImageHeight(this.editor));
            this.editor.repaint();
            Mobil_Photoshop.getDisplay(this.photoshop).setCurrent(this.editor);
        } else if (c == this.cancelCommand) {
            Mobil_Photoshop.getDisplay(this.photoshop).setCurrent(this.editor);
        }
    }

    ResizeForm(Mobil_Photoshop photoshop, PhotoCanvas editor, int width, int height, Display display) {
        this.photoshop = photoshop;
        this.width = width;
        this.height = height;
        this.editor = editor;
        this.display = display;
        // A maximum size of 3 with constraint 2 (NUMERIC) allows whole numbers of at most three
        // characters, so entries run from -99 to 999.
        this.widthField = new TextField("请输入需要调整的宽度(像素)：", Integer.toString(this.width), 3, TextField.NUMERIC);
        this.heightField = new TextField("请输入需要调整的长度(像素)：", Integer.toString(this.height), 3, TextField.NUMERIC);
        this.okCommand = new Command("确定", Command.SCREEN, 1);
        this.cancelCommand = new Command("取消", Command.EXIT, 1);
        this.form = new Form("设置图片大小！！");
        this.form.append(this.widthField);
        this.form.append(this.heightField);
        this.form.append("提示：\n为避免图片严重失真以及J2ME对内存的限制，请尽量减小图片重设后的尺寸！！");
        this.form.addCommand(this.okCommand);
        this.form.addCommand(this.cancelCommand);
        this.form.setCommandListener(this);
    }
}
