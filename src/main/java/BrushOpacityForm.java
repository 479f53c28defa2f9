/*
 * Shows a form with an editable gauge for brush opacity. Confirming writes the gauge value, scaled
 * to 0..255, into the photo canvas's threshold and returns to that canvas. Cancelling returns
 * without any change.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

final class BrushOpacityForm implements CommandListener
{
  private int initialOpacity = 0;
  private Gauge opacityGauge = null;
  private Form gaugeForm = null;
  private PhotoCanvas photo = null;
  private Display display = null;
  private Command okCommand = null;
  private Command cancelCommand = null;
  public final void showGaugeForm()
  {
    display.setCurrent(gaugeForm);
  }

  public final void commandAction(Command com, Displayable dis)
  {
    if (com == okCommand)
    {
      int value = opacityGauge.getValue();
      // Multiplying by 17 maps gauge steps 0..15 onto 0..255, so step 15 gives 255 and step 5
      // gives 85.
      photo.threshold = value * 17;
      photo.repaint();
      display.setCurrent(photo);
      return;
    }
    if (com == cancelCommand)
    {
      display.setCurrent(photo);
    }
  }

  BrushOpacityForm(Mobil_Photoshop midlet, PhotoCanvas canvas, int value, Display dis)
  {
    photo = canvas;
    initialOpacity = value;
    display = dis;
    // The starting opacity is divided by 17 to fit the gauge's 0..15 range, and integer division
    // rounds down, so 100 becomes step 5.
    opacityGauge = new Gauge("设置画笔透明度", true, 15, initialOpacity / 17);
    gaugeForm = new Form("设置画笔透明度！");
    okCommand = new Command("确定", Command.SCREEN, 1);
    cancelCommand = new Command("取消", Command.EXIT, 1);
    gaugeForm.append(opacityGauge);
    gaugeForm.append("设置画笔的透明度，可以使用在绘制一些图形，如三角、圆、矩形上，使画出来的图形为指定的透明度！");
    gaugeForm.addCommand(okCommand);
    gaugeForm.addCommand(cancelCommand);
    gaugeForm.setCommandListener(this);
  }

}
