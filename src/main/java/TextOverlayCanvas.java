/*
 * Stamps a line of text onto the photo image. The text is typed into a form, then positioned on a
 * full-screen canvas with dotted crosshairs. On confirmation it is written into the image pixels
 * in the accent colour, using photo.threshold as alpha. commandAction moves from the form to the
 * canvas or back to the photo canvas. Among the keys, -5 reopens the form, -6 stamps and returns,
 * and -7 returns unchanged. textX and textY are screen coordinates and become image coordinates
 * only when stamping.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

final class TextOverlayCanvas extends Canvas implements CommandListener
{
  /**
   * Screen position of the text's top-left corner, starting at the centre of the canvas.
   */
  private int textX = 0;
  private int textY = 0;
  private String text = "";
  private Font font = null;
  private PhotoCanvas photo = null;
  private Display display = null;
  private TextField textInput = null;
  private Form textForm = null;
  private Command okCommand = null;
  private Command cancelCommand = null;
  public final void showTextForm()
  {
    display.setCurrent(textForm);
  }

  public final void paint(Graphics g)
  {
    g.setColor(photo.backgroundRed, photo.backgroundGreen, photo.backgroundBlue);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.drawImage(photo.image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
    g.setColor(photo.accentRed, photo.accentGreen, photo.accentBlue);
    g.setFont(font);
    g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
    g.setStrokeStyle(Graphics.DOTTED);
    g.setColor(255, 0, 0);
    g.drawLine(textX, 0, textX, getHeight());
    g.setColor(0, 0, 255);
    g.drawLine(0, textY, getWidth(), textY);
    if (photo.gradientBar != null)
    {
      g.drawImage(photo.gradientBar, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }
    g.drawImage(photo.doneIcon, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    g.drawImage(photo.cancelIcon, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    g.setColor(255, 255, 255);
    int length = font.stringWidth("重输");
    g.drawString("重输", getWidth() / 2 - length / 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
  }
  public final void commandAction(Command com, Displayable dis)
  {
    if (com == okCommand)
    {
      // The entered string replaces the previous text, and the positioning canvas is shown.
      text = textInput.getString();
      repaint();
      display.setCurrent(this);
      return;
    }
    if (com == cancelCommand)
    {
      display.setCurrent(photo);
      return;
    }
  }

  // raw device key codes
  public final void keyRepeated(int key)
  {
    // A repeat event moves the text by 1+2+3+4 = 10 pixels, against 1 pixel for a single press.
    switch (key)
    {
      case -1:
      {
        for (int i = 1; i < 5; i++)
        {
          textY -= i;
        }
        break;
      }
      case -2:
      {
        for (int i = 1; i < 5; i++)
        {
          textY += i;
        }
        break;
      }
      case -3:
      {
        for (int i = 1; i < 5; i++)
        {
          textX -= i;
        }
        break;
      }
      case -4:
      {
        for (int i = 1; i < 5; i++)
        {
          textX += i;
        }
      }
    }
    repaint();
  }

  public final void keyPressed(int key)
  {
    switch (key)
    {
      case -6:
      {
        // The image is drawn centred, so subtracting its left edge gives image coordinates. For
        // example, canvas width 240, image width 200 and textX 120 give mX 120 - 20 = 100.
        int mX = textX - (getWidth() / 2 - photo.image.getWidth() / 2);
        int mY = textY - (getHeight() / 2 - photo.image.getHeight() / 2);
        Image im = photo.image;
        int R = photo.accentRed;
        int G = photo.accentGreen;
        int B = photo.accentBlue;
        int A = photo.threshold;
        int iW = im.getWidth();
        int iH = im.getHeight();
        int[] originalAlphaData = new int[iW * iH];
        im.getRGB(originalAlphaData, 0, iW, 0, 0, iW, iH);
        int tW = Math.max(font.stringWidth(text), 1); // an empty text draws nothing
        int tH = font.getHeight();
        // The text goes onto an off-screen image filled with the inverse colour. Since 255 - c
        // never equals c, background pixels never match the accent colour. Only text pixels that
        // match exactly are copied, so blended edge pixels are dropped.
        Image t = Image.createImage(tW, tH);
        Graphics g = t.getGraphics();
        g.setColor(255 - R, 255 - G, 255 - B);
        g.fillRect(0, 0, t.getWidth(), t.getHeight());
        g.setColor(R, G, B);
        g.setFont(font);
        g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] alphaData = new int[tW * tH];
        t.getRGB(alphaData, 0, tW, 0, 0, tW, tH);
        for (int dx = 0; dx < tW; dx++)
        {
          for (int dy = 0; dy < tH; dy++)
          {
            // The index dx + dy*tW is row-major with stride tW, matching the scan length passed to
            // getRGB.
            int red = (alphaData[dx + dy * tW] >> 16) & 255;
            int green = (alphaData[dx + dy * tW] >> 8) & 255;
            int blue = alphaData[dx + dy * tW] & 255;
            boolean sameColor = red == R && green == G && blue == B;
            // text pixels outside the image are skipped
            if (sameColor == true && dx + mX >= 0 && dx + mX < iW && dy + mY >= 0 && dy + mY < iH)
            {
              // The pixel takes the accent colour with photo.threshold in the top byte as its
              // alpha; for example, threshold 85 gives alpha 0x55.
              originalAlphaData[(dx + mX) + (dy + mY) * iW] = (red << 16) + (green << 8) + blue + (A << 24);
            }
          }
        }
        photo.image = Image.createRGBImage(originalAlphaData, iW, iH, true);
        photo.repaint();
        display.setCurrent(photo);
        break;
      }
      case -7:
      {
        display.setCurrent(photo);
        break;
      }
      case -5:
      {
        display.setCurrent(textForm);
        break;
      }
      case -1:
      {
        textY--;
        break;
      }
      case -2:
      {
        textY++;
        break;
      }
      case -3:
      {
        textX--;
        break;
      }
      case -4:
      {
        textX++;
      }
    }
	repaint();
    return;
  }

  TextOverlayCanvas(Mobil_Photoshop midlet, PhotoCanvas canvas, Display dis)
  {
    this.setFullScreenMode(true);
    // The start point is computed after switching to full-screen mode, from the canvas size
    // reported at that moment.
    textX = getWidth() / 2;
    textY = getHeight() / 2;
    photo = canvas;
    display = dis;
    textInput = new TextField("请输入文字内容：", "", 50, TextField.ANY);
    textForm = new Form("文字内容！");
    textForm.append(textInput);
    textForm.append("设置要绘制在图片上的文字。文字长度过长会导致超出部分无法在图片上显示！！");
    okCommand = new Command("确定", Command.SCREEN, 1);
    cancelCommand = new Command("取消", Command.EXIT, 1);
    textForm.addCommand(okCommand);
    textForm.addCommand(cancelCommand);
    textForm.setCommandListener(this);
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  }

}
