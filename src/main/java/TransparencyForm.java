/*
 * Lets the user pick an opacity for the editor's picture on a 0 to 15 gauge and applies it on OK.
 * show puts the form on screen, and commandAction either writes the scaled value into the
 * PhotoCanvas and repaints it, or just returns to the editor on cancel.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

final class TransparencyForm implements CommandListener {

    private PhotoCanvas editor = null;
    private Display display = null;
    private Gauge gauge = null;
    private Command okCommand = null;
    private Command cancelCommand = null;
    /**
     * Starting opacity on the 0 to 255 scale. The constructor divides it by 17 to place the gauge,
     * so 255 starts at 15 and 100 starts at 5.
     */
    private int level = 0;
    private Form form = null;

    public final void show() {
        display.setCurrent(this.form);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.okCommand) {
            int gaugeValue = this.gauge.getValue();
            // Multiplying by 17 maps the gauge's 0 to 15 steps onto 0 to 255 for the stored alpha;
            // setOpacity takes the steps and maps them itself, so 15 gives 255 and 7 gives 119.
            PhotoCanvas.setAlpha(this.editor, gaugeValue * 17);
            this.editor.setOpacity(gaugeValue);
            this.editor.repaint();
            this.display.setCurrent(this.editor);
        } else if (c == this.cancelCommand) {
            this.display.setCurrent(this.editor);
        }
    }

    TransparencyForm(Mobil_Photoshop photoshop, PhotoCanvas editor, int level, Display display) {
        this.editor = editor;
        this.display = display;
        this.level = level;
        this.gauge = new Gauge("设置图片透明度", true, 15, this.level / 17);
        this.okCommand = new Command("确定", Command.SCREEN, 1);
        this.cancelCommand = new Command("取消", Command.EXIT, 1);
        this.form = new Form("设置图片透明度!");
        this.form.append(this.gauge);
        this.form.append("提示：\n设置图片的透明度，0为完全透明，15为完全不透明。该功能可以使图片看起来透明！可以将其输出并设为壁纸试试哦！！");
        this.form.addCommand(this.okCommand);
        this.form.addCommand(this.cancelCommand);
        this.form.setCommandListener(this);
    }
}
