/*
 * Lets the user edit red, green, blue and alpha values, each 0..255, on a full-screen canvas, with
 * one channel active at a time. paint draws the photo behind four slider bars, a live colour
 * swatch and the numeric values. keyPressed and keyRepeated change the active channel's value or
 * switch the active channel. Key -6 copies the values into the PhotoCanvas colour group chosen by
 * mode, saves them to a record store for mode 3, and then shows the photo canvas again.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class ColorPickerCanvas extends Canvas
{
  /**
   * Starting values passed to the constructor; red, green, blue and alpha begin as copies of them
   * and are the ones that get edited.
   */
  private int initRed = 0;
  private int initGreen = 0;
  private int initBlue = 0;
  private int initAlpha = 0;
  private int red = 0;
  private int green = 0;
  private int blue = 0;
  private int alpha = 0;
  private PhotoCanvas photo = null;
  private Display display = null;
  /**
   * Chooses which PhotoCanvas colour group key -6 writes: 1 background, 2 accent, 3 panel with
   * alpha and saving. Any other value writes nothing and just returns.
   */
  private int mode = 0;
  /**
   * Active channel: 1 red, 2 green, 3 blue, 4 alpha. Keys -3 and -4 cycle it with wraparound.
   */
  private int selected = 1;
  private Image colorPreview = null;
  private Image alphaPreview = null;

  private final Mobil_Photoshop app;
  public final void showCanvas()
  {
    display.setCurrent(this);
  }

  public final void paint(Graphics g)
  {
    g.setColor(photo.backgroundRed, photo.backgroundGreen, photo.backgroundBlue);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.drawImage(photo.image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
    // The swatch is rebuilt on every paint so it follows the current values, with arguments in the
    // order width, height, alpha, red, green, blue.
    colorPreview = PhotoCanvas.createColorImage(50, 50, alpha, red, green, blue);
    g.drawImage(colorPreview, 160, 50, Graphics.TOP | Graphics.LEFT);
    // The fixed image from the constructor is drawn before the value labels so the labels sit on
    // top of it.
    g.drawImage(alphaPreview, 152, 110, Graphics.TOP | Graphics.LEFT);
    g.setColor(255, 255, 255);
    g.drawString("红：" + red, 154, 120, Graphics.TOP | Graphics.LEFT);
    g.drawString("绿：" + green, 154, 145, Graphics.TOP | Graphics.LEFT);
    g.drawString("蓝：" + blue, 154, 170, Graphics.TOP | Graphics.LEFT);
    g.drawString("透明度：", 154, 195, Graphics.TOP | Graphics.LEFT);
    g.drawString(Integer.toString(alpha), 156, 220, Graphics.TOP | Graphics.LEFT);
    g.setColor(200, 200, 200);
    g.drawRect(160, 50, 50, 50);
    g.setColor(255, 0, 0);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    // Each bar is 256 pixels tall starting at y 25, one pixel per value, so value v sits at y 25 +
    // v.
    g.fillRect(3, 25, 20, 255 + 1);
    g.drawString("红", 5, 10, Graphics.TOP | Graphics.LEFT);
    g.setColor(0, 255, 0);
    g.fillRect(42, 25, 20, 255 + 1);
    g.drawString("绿", 42, 10, Graphics.TOP | Graphics.LEFT);
    g.setColor(0, 0, 255);
    g.fillRect(82, 25, 20, 255 + 1);
    g.drawString("蓝", 84, 10, Graphics.TOP | Graphics.LEFT);
    g.setColor(0x000000);
    if (selected == 1)
    {
      // The marker is a black triangle with a smaller white one inside, tip at the bar's right
      // edge and y 25 + value; for example, red 100 puts the tip at (23, 125).
      g.fillTriangle(23, 25 + red, 33, 15 + red, 33, 35 + red);
      g.setColor(255, 255, 255);
      g.fillTriangle(25, 25 + red, 30, 20 + red, 30, 30 + red);
    }
    else if (selected == 2)
    {
      g.fillTriangle(62, 25 + green, 72, 15 + green, 72, 35 + green);
      g.setColor(255, 255, 255);
      g.fillTriangle(64, 25 + green, 69, 20 + green, 69, 30 + green);
    }
    else if (selected == 3)
    {
      g.fillTriangle(102, 25 + blue, 112, 15 + blue, 112, 35 + blue);
      g.setColor(255, 255, 255);
      g.fillTriangle(104, 25 + blue, 109, 20 + blue, 109, 30 + blue);
    }
    else if (selected == 4)
    {
      g.fillTriangle(142, 25 + alpha, 152, 15 + alpha, 152, 35 + alpha);
      g.setColor(255, 255, 255);
      g.fillTriangle(144, 25 + alpha, 149, 20 + alpha, 149, 30 + alpha);
    }
    g.setColor(210, 210, 210);
    g.drawString("透明度", 124, 10, Graphics.TOP | Graphics.LEFT);
    // The alpha bar is drawn after the markers, at x 122, and its marker sits to its right at x
    // 142.
    g.fillRect(122, 25, 20, 255 + 1);
    g.setColor(255, 255, 255);
    g.drawImage(photo.doneIcon, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    g.drawImage(photo.cancelIcon, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
  }
  // raw device key codes
  public final void keyRepeated(int key)
  {
    // A held key moves the active channel by 1+2+3+4 = 10 per repeat event and clamps instead of
    // wrapping. For example, blue 250 with -2 reaches 260 and is set to 255.
    if (key == -1)
    {
      switch (selected)
      {
        case 4:
        {
          for (int i = 1; i < 5; i++)
          {
            alpha -= i;
            repaint();
          }
          if (alpha < 0)
          {
            alpha = 0;
          }
          break;
        }
        case 3:
        {
          for (int i = 1; i < 5; i++)
          {
            blue -= i;
            repaint();
          }
          if (blue < 0)
          {
            blue = 0;
            return;
          }
          break;
        }
        case 2:
        {
          for (int i = 1; i < 5; i++)
          {
            green -= i;
            repaint();
          }
          if (green < 0)
          {
            green = 0;
            return;
          }
          break;
        }
        case 1:
        {
          for (int i = 1; i < 5; i++)
          {
            red -= i;
            repaint();
          }
          if (red < 0)
          {
            red = 0;
            return;
          }
        }
      }
      return;
    }
    else if (key == -2)
    {
      switch (selected)
      {
        case 4:
        {
          for (int i = 1; i < 5; i++)
          {
            alpha += i;
            repaint();
          }
          if (alpha > 255)
          {
            alpha = 255;
          }
          break;
        }
        case 3:
        {
          for (int i = 1; i < 5; i++)
          {
            blue += i;
            repaint();
          }
          if (blue > 255)
          {
            blue = 255;
            return;
          }
          break;
        }
        case 2:
        {
          for (int i = 1; i < 5; i++)
          {
            green += i;
            repaint();
          }
          if (green > 255)
          {
            green = 255;
            return;
          }
          break;
        }
        case 1:
        {

          for (int i = 1; i < 5; i++)
          {
            red += i;
            repaint();
          }
          if (red > 255)
          {
            red = 255;
            return;
          }
        }
      }
      return;
    }
  }

  public final void keyPressed(int key)
  {
    // Applies the edited values to the colour group chosen by mode and then returns to the photo
    // canvas.
    if (key == -6)
    {
      if (mode == 1)
      {
        photo.backgroundRed = red;
        photo.backgroundGreen = green;
        photo.backgroundBlue = blue;
      }
      else if (mode == 2)
      {
        photo.accentRed = red;
        photo.accentGreen = green;
        photo.accentBlue = blue;
      }
      else if (mode == 3)
      {
        photo.panelRed = red;
        photo.panelGreen = green;
        photo.panelBlue = blue;
        // The panel fields are set before saving, so a failed save still leaves the new colours in
        // effect in memory.
        photo.panelAlpha = alpha;
		try
		{
		// The store holds four records with the decimal text of red, green, blue and alpha. In a
		// newly created store, addRecord gives them IDs 1 to 4 in that order, and the setRecord
		// calls in the else branch rely on those IDs.
		if (app.existRecordStore("MenuColor") == false)
		{
			RecordStore colorDB = RecordStore.openRecordStore("MenuColor", true);
			byte[] colors = Integer.toString(red).getBytes();
			byte[] colorg = Integer.toString(green).getBytes();
			byte[] colorb = Integer.toString(blue).getBytes();
			byte[] colora = Integer.toString(alpha).getBytes();
			colorDB.addRecord(colors, 0, colors.length);
			colorDB.addRecord(colorg, 0, colorg.length);
			colorDB.addRecord(colorb, 0, colorb.length);
			colorDB.addRecord(colora, 0, colora.length);
			colorDB.closeRecordStore();
		}
		else
		{
			RecordStore colorDB = RecordStore.openRecordStore("MenuColor", true);
			byte[] colors = Integer.toString(red).getBytes();
			byte[] colorg = Integer.toString(green).getBytes();
			byte[] colorb = Integer.toString(blue).getBytes();
			byte[] colora = Integer.toString(alpha).getBytes();
			colorDB.setRecord(1, colors, 0, colors.length);
			colorDB.setRecord(2, colorg, 0, colorg.length);
			colorDB.setRecord(3, colorb, 0, colorb.length);
			colorDB.setRecord(4, colora, 0, colora.length);
			colorDB.closeRecordStore();
		}
		}
		catch (Exception ge)
		{
			// On any failure the alert stays until dismissed and is followed by the photo canvas.
			// The return skips the setCurrent below.
			Alert info = new Alert("提示！", "设置无法保存！将回到操作界面！！", null, AlertType.ERROR);
			info.setTimeout(Alert.FOREVER);
			Mobil_Photoshop.getDisplay(app).setCurrent(info, photo);
			return;
		}
      }
      display.setCurrent(photo);
      return;
    }
    else if (key == -7)
    {
      display.setCurrent(photo);
      return;
    }
    else if (key == -4)
    {
      // Going past 4 wraps back to 1, so repeated presses cycle through all four channels.
      selected++;
      if (selected > 4)
      {
        selected = 1;
      }
      repaint();
      return;
    }
    else if (key == -3)
    {
      selected--;
      if (selected <= 0)
      {
        selected = 4;
      }
      repaint();
      return;
    }
    else if (key == -1)
    {
      // A single press steps by 1 and wraps, so red 0 becomes 255, unlike the clamping in
      // keyRepeated.
      switch (selected)
      {
        case 4:
        {
          alpha--;
          if (alpha < 0)
          {
            alpha = 255;
          }
          break;
        }
        case 3:
        {
          blue--;
          if (blue < 0)
          {
            blue = 255;
          }
          break;
        }
        case 2:
        {
          green--;
          if (green < 0)
          {
            green = 255;
          }
          break;
        }
        case 1:
        {
          red--;
          if (red < 0)
          {
            red = 255;
          }
          break;
        }
      }
      repaint();
      return;
    }
    else if (key == -2)
    {
      // Stepping up past 255 wraps to 0; for example, alpha 255 becomes 0.
      switch (selected)
      {
        case 4:
        {
          alpha++;
          if (alpha > 255)
          {
            alpha = 0;
          }
          break;
        }
        case 3:
        {
          blue++;
          if (blue > 255)
          {
            blue = 0;
          }
          break;
        }
        case 2:
        {
          green++;
          if (green > 255)
          {
            green = 0;
          }
          break;
        }
        case 1:
        {
          red++;
          if (red > 255)
          {
            red = 0;
          }
          break;
        }
      }
      repaint();
      return;
    }
  }

  /**
   * Switches to full-screen mode and starts editing from the given colour and alpha, with red
   * active.
   */
  ColorPickerCanvas(Mobil_Photoshop midlet, PhotoCanvas canvas, int r, int g, int b, int a, Display dis, int m)
  {
	app = midlet;
    selected = 1;
    colorPreview = null;
    alphaPreview = null;
    this.setFullScreenMode(true);
    photo = canvas;
    initRed = r;
    initGreen = g;
    initBlue = b;
    red = initRed;
    green = initGreen;
    blue = initBlue;
	alpha = initAlpha = a;
    display = dis;
    mode = m;
    // Built once as an 80 by 150 black image with alpha 120, using the same argument order as the
    // swatch. It serves as the backdrop behind the value labels.
    alphaPreview = PhotoCanvas.createColorImage(80, 150, 120, 0, 0, 0);
  }

}
