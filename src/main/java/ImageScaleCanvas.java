/*
 * Previews a trapezoid-style squeeze of the photo image on a full-screen canvas and applies it on
 * confirmation. KEY_STAR and KEY_POUND raise or lower the squeeze amount within 0..width/2, and
 * each press rebuilds preview through scaleImage. Key -5 resets preview to the unmodified image,
 * -6 stores preview into photo.image, and -7 returns without storing. mode, fixed at construction,
 * picks which edge gets narrowed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageScaleCanvas extends Canvas
{
  private PhotoCanvas photo = null;
  private Display display = null;
  private Image preview = null;
  private int scale = 0;
  private int mode;
  /**
   * Each pixel of row j moves horizontally into a band narrowed by xShift on both sides, and
   * destination pixels nothing maps to stay 0, so they are fully transparent. With w = h = 100 and
   * value 10, mode 1 gives row 0 an xShift of 10, so column 99 lands at 10 + 0.8*99 = 89, while
   * the bottom row barely shrinks. Mode 2 reverses this.
   */
  private Image scaleImage(Image image, int value)
  {
    int w = image.getWidth();
    int h = image.getHeight();
    int[] originalData = new int[w * h];
    int[] temp = new int[w * h];
    image.getRGB(originalData, 0, w, 0, 0, w, h);
    double s = (double)value / (double)h;
    if (mode == 1)
    {
      for (int i = 0; i < w; i++)
      {
        for (int j = 0; j < h; j++)
        {
          // The arithmetic shift keeps the sign for alpha above 127, but shifting back by 24
          // restores the same top byte.
          int a = (originalData[j * w + i] >> 24);
          int r = (originalData[j * w + i] >> 16) & 255;
          int g = (originalData[j * w + i] >> 8) & 255;
          int b = originalData[j * w + i] & 255;
          double xShift = s * (double)(h - j);
          double scaleX = (w - xShift * 2.0) / w * (double)i;
          temp[j * w + (int)(xShift + scaleX)] = (r << 16) + (g << 8) + b + (a << 24);
        }
      }
    }
    else if (mode == 2)
    {
      for (int i = 0; i < w; i++)
      {
        for (int j = 0; j < h; j++)
        {
          int a = (originalData[j * w + i] >> 24);
          int r = (originalData[j * w + i] >> 16) & 255;
          int g = (originalData[j * w + i] >> 8) & 255;
          int b = originalData[j * w + i] & 255;
          double xShift = s * (double)j;
          double scaleX = (w - xShift * 2.0) / w * (double)i;
          temp[j * w + (int)(xShift + scaleX)] = (r << 16) + (g << 8) + b + (a << 24);
        }
      }
    }
    return Image.createRGBImage(temp, w, h, true);
  }
  public final void showCanvas()
  {
    display.setCurrent(this);
  }

  public final void paint(Graphics g)
  {
    g.setColor(photo.backgroundRed, photo.backgroundGreen, photo.backgroundBlue);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.drawImage(preview, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
    if (photo.gradientBar != null)
    {
      g.drawImage(photo.gradientBar, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }
    g.drawImage(photo.doneIcon, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    g.drawImage(photo.cancelIcon, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(f);
    int l = f.stringWidth("重做");
    g.setColor(255, 255, 255);
    g.drawString("试试*、#键", photo.doneIcon.getWidth() + 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("收缩量：" + scale, getWidth() - photo.cancelIcon.getWidth() - 2, getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    g.drawString("重做", getWidth() / 2 - l / 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
  }
  public final void keyPressed(int key)
  {
    switch (key)
    {
      case Canvas.KEY_POUND:
      {
        scale--;
        if (scale < 0)
        {
          scale = 0;
        }
        // The preview is always rebuilt from photo.image rather than from the previous preview, so
        // repeated steps do not compound.
        preview = scaleImage(photo.image, scale);
        break;
      }
      case Canvas.KEY_STAR:
      {
        scale++;
        // Capping at half the width keeps the row-0 band width, w - 2*value, from going negative.
        if (scale > photo.image.getWidth() / 2)
        {
          scale = photo.image.getWidth() / 2;
        }
        preview = scaleImage(photo.image, scale);
        break;
      }
      case -5:
      {
        preview = photo.image;
        scale = 0;
        break;
      }
      case -6:
      {
        // apply the preview, then return like -7
        photo.image = preview;
        photo.repaint();
      }
      case -7:
      {
        display.setCurrent(photo);
        break;
      }
    }
	repaint();
    return;
  }

  ImageScaleCanvas(Mobil_Photoshop midlet, PhotoCanvas canvas, Display dis, int m)
  {
    this.setFullScreenMode(true);
    photo = canvas;
    display = dis;
    preview = photo.image;
    mode = m;
  }

}
