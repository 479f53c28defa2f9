/*
 * Runs one editing tool over the main canvas's picture in a full-screen view, with the tool chosen
 * by the mode number given at construction: 0 crops, 1 applies drawCircle, 2 blends a layer, 3
 * applies drawRectangle between two chosen corners, and 4 erases circles. The constructor takes
 * the main canvas image and builds a preview image for the mode. Key and pointer handlers move a
 * cursor in screen coordinates and resize the preview, and paint shows the picture centred with
 * the preview and an overlay. Applying converts the cursor to picture coordinates by subtracting
 * the picture's on-screen top-left corner, stores the result in the main canvas's image field and
 * shows the main canvas again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageEditCanvas extends Canvas
{
	/**
	 * Main canvas that supplies the picture, accent colours, threshold and icons, and that
	 * receives the result; the display switches back to it when the tool ends.
	 */
	private PhotoCanvas oCanvas = null;
	/**
	 * Picture being edited, taken from the main canvas at construction; most modes only read it,
	 * while the eraser replaces it after each stroke.
	 */
	private Image img = null;
	/**
	 * Overlay drawn at the cursor, whose size sets the area each apply covers; in mode 3 it is
	 * null until the first corner press, and again whenever the rubber band has zero width or
	 * height.
	 */
	private Image previewImg = null;
	private int imageWidth; 
	private int imageHeight; 
	{ this.setFullScreenMode(true); } // full screen before the sizes below are read, as the rest of the class uses them
	/**
	 * Cursor in screen coordinates, starting at the screen centre, which is also the picture's
	 * centre because paint draws the picture centred.
	 */
	private int posX = getWidth()/2;
	private int posY = getHeight()/2;
	/**
	 * Crop size for mode 0; the constructor resets it to half the picture.
	 */
	private int rectWidth = getWidth()/2;
	private int rectHeight = getHeight()/2;
	private int mode = 0;
	/**
	 * Circle radius for modes 1 and 4; the constructor sets it to half the picture's shorter side,
	 * so a 100x80 picture gives 40.
	 */
	private int radius;
	/**
	 * Layer opacity for mode 2, kept between 0 and 255 in steps of 5; 150 gives a blend ratio of
	 * about 0.59.
	 */
	private int alpha = 150;

	// rectangle selection state (mode 3)
	private boolean dragged_flg = false;
	/**
	 * With dragged_flg this forms three states: no corner set, start set with the rubber band
	 * following the cursor, and both corners set, at which point the rectangle is applied.
	 */
	private boolean released_pos = false;
	/**
	 * Start corner and following corner, in screen coordinates; these first values are replaced at
	 * the first corner press.
	 */
	private int startx = 10;
	private int starty = 10;
	private int dragx = 20;
	private int dragy = 20;

	private final Mobil_Photoshop oMobile;

	/**
	 * Fills a width*height ARGB array with one colour whose top byte 0x99 gives partial opacity,
	 * and createRGBImage keeps that alpha because processAlpha is true; for example (255,0,0)
	 * gives 0x99FF0000. Because the channels are added, not ORed, each must be 0-255 or it carries
	 * into the next byte, and createRGBImage needs a positive width and height.
	 */
	private static Image createTintedImage(int width, int height, int Red, int Green, int Blue)
	{
		int [] argb = new int[width*height];
		int padColor = (Red<<16)+(Green<<8)+Blue + 0x99000000;

		for(int i=0; i< argb.length; i++) argb[i] = padColor;
		return Image.createRGBImage(argb, width, height, true);
	}

	/**
	 * Draws the background, then the centred picture, then the preview and overlay, and the bar
	 * and icons last so they stay on top.
	 */
	public final void paint(Graphics g)
	{
		g.setColor(oCanvas.backgroundRed, oCanvas.backgroundGreen, oCanvas.backgroundBlue);
		g.setStrokeStyle(Graphics.SOLID);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Draw the base Image
		g.drawImage(img, this.getWidth()/2, this.getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
		if(previewImg != null)
		{
			// Outside mode 3 the preview is centred on the cursor, which is why the apply paths
			// subtract half the preview size or the radius.
			if(mode != 3)
				g.drawImage(previewImg, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
			else if(mode == 3)
			{
				int x=0;
				int y=0;
				
				// While the rubber band is active, the preview's top-left is the smaller of each
				// pair of corner coordinates, so a drag up or left still shows the box between the
				// corners. For example, start (150,100) and drag (110,130) draw at (110,100).
				if(dragged_flg == true && released_pos == false)
				{
					if(dragx < startx) x = dragx;
					else x = startx;

					if(dragy < starty) y = dragy;
					else y = starty;
				}
	
				g.drawImage(previewImg, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}


		// Draw the tool overlay
		g.setColor(255, 255, 255);
		// The overlays for modes 0, 1, 2 and 4 read previewImg, which the constructor sets for
		// each of these modes.
		if(mode == 0)
		{
			g.setStrokeStyle(Graphics.DOTTED ); 
			g.drawRect(posX - (previewImg.getWidth()/2), posY - (previewImg.getHeight()/2), previewImg.getWidth(), previewImg.getHeight());
		}
		else if(mode == 1)
		{
			g.setStrokeStyle(Graphics.DOTTED ); 
			// Inverts each accent channel for the outline; for example, accent (255,128,0) gives
			// (0,127,255).
			g.setColor( 0xff - oCanvas.accentRed, 0xff - oCanvas.accentGreen, 0xff - oCanvas.accentBlue);
			g.drawArc((posX - previewImg.getWidth()/2), (posY - previewImg.getHeight()/2), 2*radius, 2*radius, 0, 360);

			// Red vertical and blue horizontal lines through the cursor mark its column and row.
			g.setColor(0xff, 0x0, 0x0);
			g.drawLine(posX, 0, posX, getHeight());

			g.setColor(0x0, 0, 0xff);
			g.drawLine(0, posY, this.getWidth(), posY);

			g.setColor(255, 255, 255);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString("Radius:"+Integer.toString(radius), this.getWidth()/2, this.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);

		}
		else if(mode == 2)
		{
			g.setStrokeStyle(Graphics.DOTTED ); 
			g.setColor(0xff, 0xff, 0xff);
			g.drawRect(posX - (previewImg.getWidth()/2), posY - (previewImg.getHeight()/2), previewImg.getWidth(), previewImg.getHeight());

			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(f);
			// Measures the label so it can be placed near the bottom centre.
			int width = f.stringWidth("* # keys");
			g.drawString("* # keys", getWidth()/2 - (width+10)/2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		}
		else if(mode == 3)
		{
			// Mode 3 draws a short cross at the cursor and full-length guide lines, then restores
			// a solid stroke.
			g.setColor(255, 0, 0);
			g.drawLine(posX, posY-5, posX, posY+5); 

			g.setColor(0, 0, 255);
			g.drawLine(posX-5, posY, posX+5, posY); 

			g.setColor(0xff, 0x0, 0x0);
			g.setStrokeStyle(Graphics.DOTTED ); 
			g.drawLine(posX, 0, posX, getHeight());

			g.setColor(0x0, 0, 0xff);
			g.drawLine(0, posY, this.getWidth(), posY);

			g.setStrokeStyle(Graphics.SOLID ); 
		}
		else if(mode == 4)
		{
			g.setColor( 0xff - oCanvas.accentRed, 0xff - oCanvas.accentGreen, 0xff - oCanvas.accentBlue);
			g.drawArc((posX - previewImg.getWidth()/2), (posY - previewImg.getHeight()/2), 2*radius, 2*radius, 0, 360);
		}
		if(oCanvas.gradientBar != null) g.drawImage(this.oCanvas.gradientBar, 0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM); 

		// draw Icons
		g.drawImage(this.oCanvas.doneIcon, 0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM); 
		g.drawImage(this.oCanvas.cancelIcon, this.getWidth(), this.getHeight(), Graphics.RIGHT | Graphics.BOTTOM); 
		// Only eraser mode with pointer support draws the third icon, at bottom centre.
		if(mode == 4 && hasPointerEvents() == true)
		{
  			g.drawImage(this.oCanvas.doneIcon, this.getWidth()/2, this.getHeight(), Graphics.HCENTER | Graphics.BOTTOM); 
		}
	}

	/**
	 * Each mode branch handles its own keys and ends with a repaint. Codes -1 to -4 move the
	 * cursor 5 pixels, -7 shows the main canvas, and in modes 0, 1, 2 and 4 code -6 applies the
	 * edit.
	 */
	protected final void keyPressed(int keyCode)
	{
		if(mode == 0) 
		{
			switch (keyCode)
			{
				case -6:
				{
					int startX, startY;
					//retrieve pixel data
					startX = posX - (this.getWidth()/2 - this.oCanvas.image.getWidth()/2)
									- previewImg.getWidth()/2;
					startY = posY - (this.getHeight()/2 - this.oCanvas.image.getHeight()/2)
									- previewImg.getHeight()/2;
					int cropWidth = previewImg.getWidth();
					int cropHeight = previewImg.getHeight();
					int srcWidth = img.getWidth();
					int srcHeight = img.getHeight();
					// The whole picture is read into src, while dest starts zero-filled by Java,
					// so crop pixels that the bounds check skips keep ARGB 0.
					int [] src = new int[srcWidth*srcHeight];
					int [] dest = new int[cropWidth*cropHeight];
					img.getRGB(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);

					// copy the selected area into a new image
					for(int x=startX; x<startX+cropWidth; x++)
					{
						for(int y=startY; y<startY+cropHeight; y++)
						{
							if(x < 0 || x >= srcWidth || y < 0 || y >= srcHeight) continue; // off the picture: stays transparent
							dest[(y-startY)*cropWidth + (x-startX)] = src[y*srcWidth + x];
						}
					}
			
					// The result replaces the main image and has the crop's size, not the
					// picture's.
					oCanvas.image = Image.createRGBImage(dest, cropWidth, cropHeight, true);			
					oCanvas.repaint();
				}
				// falls through
				case -7: // return to the main canvas
					Mobil_Photoshop.getDisplay(oMobile).setCurrent(this.oCanvas);
					break;
				case -1: //Up key
					posY -= 5; 
					break;
				case -2: //Down key
					posY += 5;
					break;
  				case -3: //Left key
					posX -= 5;
					break;
  				case -4: //Right key
					posX += 5;
					break;
				case KEY_NUM7:
					if(rectHeight > 5) rectHeight = rectHeight - 5; // the rectangle keeps a size
					previewImg = createTintedImage(rectWidth, rectHeight, 0, 0, 0);
        				break;
				case KEY_NUM9:
					// Growth has no upper bound; a crop wider or taller than the picture keeps a
					// transparent margin because the copy skips off-picture pixels.
					rectHeight = rectHeight + 5;
					previewImg = createTintedImage(rectWidth, rectHeight, 0, 0, 0);
        				break;
				case KEY_NUM1:
					// The width shrinks only while it is above 5, so starting from a positive
					// width it stays at least 1; for example, 6 becomes 1, and further presses
					// leave it at 1.
					if(rectWidth > 5) rectWidth = rectWidth - 5;
					previewImg = createTintedImage(rectWidth, rectHeight, 0, 0, 0);
        				break;
				case KEY_NUM3:
					rectWidth = rectWidth + 5;
					previewImg = createTintedImage(rectWidth, rectHeight, 0, 0, 0);
        				break;
			}
			this.repaint();
			return;
		}

		else if(mode == 1) 
		{
			switch (keyCode)
			{
				case -6:
				{
					int startX, startY;
					//retrieve pixel data
					startX = posX - (this.getWidth()/2 - this.img.getWidth()/2) - radius;
					startY = posY - (this.getHeight()/2 - this.img.getHeight()/2) - radius;
					// The image returned by drawCircle becomes the main canvas's picture.
					oCanvas.image = this.oMobile.drawCircle(img, startX, startY, radius, oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue, false, oCanvas.threshold);
					oCanvas.repaint();
				}
				// falls through
				case -7: // return to the main canvas
					Mobil_Photoshop.getDisplay(oMobile).setCurrent(this.oCanvas);
					break;
				case -1: //Up key
					posY -= 5; 
					break;
				case -2: //Down key
					posY += 5;
					break;
  				case -3: //Left key
					posX -= 5;
					break;
  				case -4: //Right key
					posX += 5;
					break;
				case KEY_POUND:
					// Pound and star change the radius by 5 and rebuild the preview at the new
					// size.
					radius = radius + 5;
					previewImg = oMobile.makeTransparentCircle(radius, oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue, oCanvas.threshold);
        				break;
				case KEY_STAR:
					radius = radius - 5;
					previewImg = oMobile.makeTransparentCircle(radius, oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue, oCanvas.threshold);
        				break;
			}
			this.repaint();
			return;
		}

		else if(mode == 2) 
		{
			switch (keyCode)
			{
				case -6:
				{
					int startX, startY;
					//retrieve pixel data
					startX = posX - (this.getWidth()/2 - this.img.getWidth()/2)
									- previewImg.getWidth()/2;
					startY = posY - (this.getHeight()/2 - this.img.getHeight()/2)
									- previewImg.getHeight()/2;
					int srcWidth = img.getWidth();
					int srcHeight = img.getHeight();
					int layerWidth = previewImg.getWidth();
					int layerHeight = previewImg.getHeight();
					int [] base = new int[srcWidth*srcHeight];
					int [] layer = new int[layerWidth*layerHeight];
					img.getRGB(base, 0, srcWidth, 0, 0, srcWidth, srcHeight);
					previewImg.getRGB(layer, 0, layerWidth, 0, 0, layerWidth, layerHeight);

					// blend the layer over the image with the chosen alpha
					double ratio = alpha / 255.0;
					for(int x=startX; x<startX+layerWidth; x++)
					{
						for(int y=startY; y<startY+layerHeight; y++)
						{
							if(x < 0 || x >= srcWidth || y < 0 || y >= srcHeight) continue; // off the picture
							int red = base[y*srcWidth + x] >> 16 & 0xff;
							int green = base[y*srcWidth + x] >> 8 & 0xff;
							int blue = base[y*srcWidth + x] & 0xff;
							// The layer index uses offsets from the layer's top-left, while the
							// base index uses picture coordinates.
							int layerPixel = layer[(y-startY)*layerWidth + x - startX];
							base[y*srcWidth + x] = (((int)((layerPixel >> 16 & 0xff)*ratio) + (int)(red*(1.0 - ratio))) << 16)
									+ (((int)((layerPixel >> 8 & 0xff)*ratio) + (int)(green*(1.0 - ratio))) << 8)
									+ ((int)((layerPixel & 0xff)*ratio) + (int)(blue*(1.0 - ratio)))
									+ 0xff000000;
						}
					}
		
					oCanvas.image = Image.createRGBImage(base, srcWidth, srcHeight, true);
					// The layer is now merged into the picture, so the main canvas goes back to
					// mode 0 and its layer image is cleared.
					PhotoCanvas.resetMode(this.oCanvas, 0);
					oCanvas.layerImage = null;
					oCanvas.repaint();
				}
				// falls through
				case -7: // return to the main canvas
					Mobil_Photoshop.getDisplay(oMobile).setCurrent(this.oCanvas);
					break;
				case -1: //Up key
					posY -= 5; 
					break;
				case -2: //Down key
					posY += 5;
					break;
  				case -3: //Left key
					posX -= 5;
					break;
  				case -4: //Right key
					posX += 5;
					break;
				case KEY_POUND:
					alpha = alpha + 5; 
					if(alpha > 255) alpha = 255;
					// The preview is rebuilt from the current preview with the new alpha.
					previewImg = oMobile.TransparentImage(previewImg, alpha);
        				break;
				case KEY_STAR:
					alpha = alpha - 5; 
					if(alpha < 0) alpha = 0;
					previewImg = oMobile.TransparentImage(previewImg, alpha);
        				break;
			}
			this.repaint();
			return;
		}

		else if(mode== 3) 
		{
			switch (keyCode)
			{
				case -1: //Up key
					posY -= 5; 
					// In mode 3 the cursor is held to the picture's on-screen rectangle, including
					// its right and bottom edges.
					if(posY < this.getHeight()/2 - img.getHeight()/2)
						posY = this.getHeight()/2 - img.getHeight()/2;

					// While only the start corner is set, the drag corner follows the cursor and
					// the preview is resized to the distance between the corners. A zero width or
					// height sets the preview to null, since createRGBImage needs a positive size,
					// and paint then draws no box.
					if(dragged_flg == true && released_pos == false)
					{
						dragx = posX;	// update rubber band
						dragy = posY;

						if(dragy - starty == 0 || dragx - startx == 0)
							previewImg = null;
						else
							previewImg = createTintedImage(Math.abs(dragx - startx), Math.abs(dragy - starty), oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue);
					}

					break;
				case -2: //Down key
					posY += 5;
					if(posY > this.getHeight()/2 + img.getHeight()/2)
						posY = this.getHeight()/2 + img.getHeight()/2;

					if(dragged_flg == true && released_pos == false)
					{
						dragx = posX;	// update rubber band
						dragy = posY;

						if(dragy - starty == 0 || dragx - startx == 0)
							previewImg = null;
						else
							previewImg = createTintedImage(Math.abs(dragx - startx), Math.abs(dragy - starty), oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue);
					}

					break;
  				case -3: //Left key
					posX -= 5;
					if(posX < this.getWidth()/2 - img.getWidth()/2)
						posX = this.getWidth()/2 - img.getWidth()/2;
					if(dragged_flg == true && released_pos == false)
					{
						dragx = posX;	// update rubber band
						dragy = posY;

						dragx = posX;
						if(dragy - starty == 0 || dragx - startx == 0)
							previewImg = null;
						else
							previewImg = createTintedImage(Math.abs(dragx - startx), Math.abs(dragy - starty), oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue);
					}
					break;
  				case -4: //Right key
					posX += 5;
					if(posX > this.getWidth()/2 + img.getWidth()/2)
						posX = this.getWidth()/2 + img.getWidth()/2;
					if(dragged_flg == true && released_pos == false)
					{
						dragx = posX;	// update rubber band

						if(dragy - starty == 0 || dragx - startx == 0)
							previewImg = null;
						else
							previewImg = createTintedImage(Math.abs(dragx - startx), Math.abs(dragy - starty), oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue);
					}
					break;
				case -6:
					if(dragged_flg  == false)  // first press sets the start corner
					{
						dragged_flg = true;
						startx = posX;
						starty = posY;

						// The drag corner starts 5 pixels right of and below the cursor, so the
						// first preview is 5x5 rather than empty.
						dragx = posX + 5;
						dragy = posY + 5; 

						previewImg = createTintedImage(dragx - startx, dragy - starty, oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue);
					}
					else if(dragged_flg == true && released_pos == false && posX != startx && posY != starty) // second press sets the end corner, off the start's row and column
					{
						// Once released_pos is set, the block below runs in this same call.
						released_pos = true;
						dragx = posX;
						dragy = posY;

						previewImg = createTintedImage(Math.abs(dragx - startx), Math.abs(dragy - starty), oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue);
					}
					
					// Applies the rectangle at once on the second press; its picture-space
					// top-left is the smaller corner minus the picture's on-screen corner. For
					// example, corners at x 150 and 110 with left edge 70 give xx 40.
					if(dragged_flg == true && released_pos == true)
					{
						int xx = Math.min(startx, dragx) - ((this.getWidth()/2 - img.getWidth()/2));
						int yy = Math.min(starty, dragy) -  (this.getHeight()/2 - img.getHeight()/2);

						// This path passes false and 100 to drawRectangle, while the -5 path
						// passes true and the main canvas threshold.
						oCanvas.image = oMobile.drawRectangle(img, xx, yy, previewImg.getWidth(), previewImg.getHeight(), oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue, false, 100);
						oCanvas.repaint();

						Mobil_Photoshop.getDisplay(oMobile).setCurrent(this.oCanvas);
					}

					break;
				case -5:
					if(dragged_flg  == false)  // first press sets the start corner
					{
						dragged_flg = true;
						startx = posX;
						starty = posY;

						// The drag corner and the cursor both move 10 pixels down and right, so
						// the cursor already sits off the start's row and column. Pressing -5
						// twice without moving therefore applies a 10x10 rectangle.
						dragx = startx + 10;
						dragy = starty + 10; 
						posX += 10; // move the cursor away from the start corner
						posY += 10;

						previewImg = createTintedImage(dragx - startx, dragy - starty, oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue);
					}
					else if(dragged_flg == true && released_pos == false && posX != startx && posY != starty) // second press sets the end corner, off the start's row and column
					{
						released_pos = true;
						dragx = posX;
						dragy = posY;

						previewImg = createTintedImage(Math.abs(dragx - startx), Math.abs(dragy - starty), oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue);
					}
					
					if(dragged_flg == true && released_pos == true)
					{
						// Starts from the start corner and shifts left or up by the preview size
						// when the drag corner lies that way; this equals the smaller corner,
						// because the preview size is the distance between the corners. For
						// example, start 150, drag 110 and left edge 70 give 80 - 40 = 40.
						int xx = startx - ((this.getWidth()/2 - img.getWidth()/2));
						int yy = starty-  (this.getHeight()/2 - img.getHeight()/2);
						if(dragx < startx)  
							xx = xx - previewImg.getWidth();
						if(dragy < starty)  
							yy = yy - previewImg.getHeight();

						oCanvas.image = oMobile.drawRectangle(img, xx, yy, previewImg.getWidth(), previewImg.getHeight(), oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue, true, oCanvas.threshold);
						oCanvas.repaint();

						Mobil_Photoshop.getDisplay(oMobile).setCurrent(this.oCanvas);
					}

					break;
				case -7: // return to the main canvas
					Mobil_Photoshop.getDisplay(oMobile).setCurrent(this.oCanvas);
					break;
			}
			this.repaint();
			return;
		}
		else if(mode== 4)  // eraser
		{
			switch (keyCode)
			{
				// img already holds every stroke; it goes to the main canvas, and with no break
				// the code continues into -7 and leaves.
				case -6: // apply
					oCanvas.image = img; // NB: copy-back the edited image
					oCanvas.repaint();
				case -7: // return to the main canvas
				{
					Mobil_Photoshop.getDisplay(oMobile).setCurrent(this.oCanvas);
					break;
				}
				// Erases one circle centred on the cursor; the top-left of its bounding square in
				// picture coordinates is the cursor minus the picture's corner minus the radius.
				case -5:
				{
					int startX, startY;
					//retrieve pixel data
					startX = posX - (this.getWidth()/2 - this.img.getWidth()/2) - radius;
					startY = posY - (this.getHeight()/2 - this.img.getHeight()/2) - radius;
					int width = img.getWidth();
					int height = img.getHeight();
					int [] pixels = new int[width*height];
					img.getRGB(pixels, 0, width, 0, 0, width, height);
					int centerX = startX + radius;
					int centerY = startY + radius;

					// make every pixel inside the circle fully transparent
					for(int x=startX; x<startX+radius*2; x++)
					{
						for(int y=startY; y<startY+radius*2; y++)
						{
							if(x >= 0 && x < width && y >= 0 && y < height && Math.sqrt((x-centerX)*(x-centerX) + (y-centerY)*(y-centerY)) <= radius)
								pixels[y*width + x] = pixels[y*width + x] & 0xffffff;
						}
					}
					// Replacing img lets strokes build up, but the main canvas sees them only when
					// -6 is pressed.
					img = Image.createRGBImage(pixels, width, height, true);
					break;
				}
				case -1: //Up key
					posY -= 5; 
					// The eraser clamps keep the whole circle inside the picture, with its centre
					// between each edge plus or minus the radius. For example, top edge 120 and
					// radius 40 keep posY at 160 or more.
					if(posY < this.getHeight()/2 - img.getHeight()/2 + radius)
						posY = (this.getHeight()/2 - img.getHeight()/2) + radius;
					break;
				case -2: //Down key
					posY += 5;
					if(posY > (this.getHeight()/2 + img.getHeight()/2) - radius)
						posY = (this.getHeight()/2 + img.getHeight()/2) - radius;
					break;
  				case -3: //Left key
					posX -= 5;
					if(posX < (this.getWidth()/2 - img.getWidth()/2) + radius)
						posX = (this.getWidth()/2 - img.getWidth()/2) + radius;
					break;
  				case -4: //Right key
					posX += 5;
					if(posX > (this.getWidth()/2 + img.getWidth()/2) - radius)
						posX = (this.getWidth()/2 + img.getWidth()/2) - radius;
					break;
				case KEY_NUM7:
					// Keys 7 and 9 resize the eraser by 5; the preview is built with a fixed 150
					// rather than the main canvas threshold.
					radius = radius - 5;
					previewImg = oMobile.makeTransparentCircle(radius, oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue, 150);
        				break;
				case KEY_NUM9:
					radius = radius + 5;
					previewImg = oMobile.makeTransparentCircle(radius, oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue, 150);
        				break;
			}
			this.repaint();
			return;
		}
		
		
	}

	/**
	 * In modes 3 and 4, held arrow keys reuse keyPressed, which moves 5 pixels and applies the
	 * clamps and rubber band. Other cases map the key through getGameAction and move 1+2+3+4 = 10
	 * pixels per repeat, with no clamping.
	 */
	protected final void keyRepeated(int keyCode)
	{
		if((mode == 3 || mode == 4) && keyCode <= -1 && keyCode >= -4)
		{
			keyPressed(keyCode); // held arrows take the key path, with its clamps and rubber band
			return;
		}
		switch (getGameAction(keyCode))
		{
			case UP:
			{
				for(int i=1; i<=4; i++)
				{
					posY = posY - i;
				}
				this.repaint();
				break;
			}	
			case DOWN:
			{
				for(int i=1; i<=4; i++)
				{
					posY = posY + i;
				}
				this.repaint();
				break;
			}
			case RIGHT:
			{
				for(int i=1; i<=4; i++)
				{
					posX = posX + i;
					this.repaint();
				}
				this.repaint();
				break;
			}
			case LEFT:
			{
				for(int i=1; i<=4; i++)
				{
					posX = posX - i;
					this.repaint();
				}
				this.repaint();
				break;
			}
		}
		this.repaint();
	}

	/**
	 * Mode 2 moves the layer centre to the tap. Mode 3 moves the cursor, clamped to the picture,
	 * and updates the rubber band, though corners are still set by keys. Mode 4 moves the eraser
	 * centre, clamped so the circle stays inside the picture. Other modes only repaint.
	 */
	public final void pointerPressed(int x, int y)
	{
		if(mode == 2)
		{
			posX = x;
			posY = y;
		}
		else if(mode == 3)
		{
			posX = x;
			posY = y;

			if(posX < (this.getWidth()/2 - oCanvas.image.getWidth()/2))
				posX = this.getWidth()/2 - oCanvas.image.getWidth()/2;
			else if(posX > (this.getWidth()/2 + oCanvas.image.getWidth()/2))
				posX = this.getWidth()/2 + oCanvas.image.getWidth()/2;

			if(posY < (this.getHeight()/2 - oCanvas.image.getHeight()/2))
				posY = this.getHeight()/2 - oCanvas.image.getHeight()/2;
			else if(posY > (this.getHeight()/2 + oCanvas.image.getHeight()/2))
				posY = this.getHeight()/2 + oCanvas.image.getHeight()/2;

			if(dragged_flg == true && released_pos == false)
			{
				dragx = posX;	// update rubber band
				dragy = posY;

				if(dragy - starty == 0 || dragx - startx == 0)
					previewImg = null;
				else
					previewImg = createTintedImage(Math.abs(dragx - startx), Math.abs(dragy - starty), oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue);
			}

		}
		else if(mode== 4)  // eraser
		{
			posX = x;
			posY = y;

			// For example, a left edge of 70 and radius 40 move a tap at x 90 to 110.
			if(posX - radius < (this.getWidth()/2 - oCanvas.image.getWidth()/2))
				posX = (this.getWidth()/2 - oCanvas.image.getWidth()/2) + radius;
			else if((posX + radius) > (this.getWidth()/2 + oCanvas.image.getWidth()/2))
				posX = (this.getWidth()/2 + oCanvas.image.getWidth()/2) - radius;

			if(posY < (this.getHeight()/2 - oCanvas.image.getHeight()/2 + radius))
				posY = (this.getHeight()/2 - oCanvas.image.getHeight()/2) + radius;
			else if(posY > (this.getHeight()/2 + oCanvas.image.getHeight()/2) - radius)
				posY = (this.getHeight()/2 + oCanvas.image.getHeight()/2) - radius;
		}

		this.repaint();
	}

	/**
	 * Repeats the pointerPressed rules for each move, so the preview, cursor or eraser follows a
	 * drag.
	 */
	public final void pointerDragged(int x, int y)
	{
		if(mode == 2)
		{
			posX = x;
			posY = y;
		}
		else if(mode== 3)
		{
			posX = x;
			posY = y;

			if(posX < (this.getWidth()/2 - oCanvas.image.getWidth()/2))
				posX = this.getWidth()/2 - oCanvas.image.getWidth()/2;
			else if(posX > (this.getWidth()/2 + oCanvas.image.getWidth()/2))
				posX = this.getWidth()/2 + oCanvas.image.getWidth()/2;

			if(posY < (this.getHeight()/2 - oCanvas.image.getHeight()/2))
				posY = this.getHeight()/2 - oCanvas.image.getHeight()/2;
			else if(posY > (this.getHeight()/2 + oCanvas.image.getHeight()/2))
				posY = this.getHeight()/2 + oCanvas.image.getHeight()/2;

			if(dragged_flg == true && released_pos == false)
			{
				dragx = posX;	// update rubber band
				dragy = posY;

				if(dragy - starty == 0 || dragx - startx == 0)
					previewImg = null;
				else
					previewImg = createTintedImage(Math.abs(dragx - startx), Math.abs(dragy - starty), oCanvas.accentRed, oCanvas.accentGreen, oCanvas.accentBlue);
			}

		}
		else if (mode == 4)
		{
			posX = x;
			posY = y;

			if(posX - radius < (this.getWidth()/2 - oCanvas.image.getWidth()/2))
				posX = (this.getWidth()/2 - oCanvas.image.getWidth()/2) + radius;
			else if((posX + radius) > (this.getWidth()/2 + oCanvas.image.getWidth()/2))
				posX = (this.getWidth()/2 + oCanvas.image.getWidth()/2) - radius;

			if(posY < (this.getHeight()/2 - oCanvas.image.getHeight()/2 + radius))
				posY = (this.getHeight()/2 - oCanvas.image.getHeight()/2) + radius;
			else if(posY > (this.getHeight()/2 + oCanvas.image.getHeight()/2) - radius)
				posY = (this.getHeight()/2 + oCanvas.image.getHeight()/2) - radius;
		}

		this.repaint();
	}

	/**
	 * Takes the main canvas picture and mode, sets the radius, and builds the preview that each
	 * mode's overlay and apply read; mode 3 gets no preview here.
	 */
	ImageEditCanvas(Mobil_Photoshop oM, PhotoCanvas oMain, int mode)
	{
		this.oMobile = oM;
		this.setFullScreenMode(true);

		this.oCanvas = oMain;
		this.mode = mode;

		// Retrieve the original image
		this.img = oMain.image;
		this.imageWidth = img.getWidth();
		this.imageHeight = img.getHeight();
		int halfWidth = img.getWidth()/2;
		int halfHeight = img.getHeight()/2; 

	        // For example, a 100x80 picture gives halves 50 and 40, so the radius is 40.
	        radius = (halfWidth < halfHeight)? halfWidth : halfHeight; 
		if(this.mode == 0)
		{
			rectWidth = imageWidth/2; rectHeight = imageHeight/2; // the keys resize from the rectangle shown
			previewImg = createTintedImage(imageWidth/2, imageHeight/2, 0, 0, 0);
		}
		else if(this.mode == 1)
		{
			previewImg = oM.makeTransparentCircle(radius, oMain.accentRed, oMain.accentGreen, oMain.accentBlue, oMain.threshold);
		}
		else if(this.mode == 2)
		{
			// The blend later reads this preview's pixels, so the preview, not layerImage itself,
			// is what gets merged.
			previewImg = oM.TransparentImage(oMain.layerImage, alpha);
		}
 		else if(this.mode == 4)  // eraser
		{
			previewImg = oM.makeTransparentCircle(radius, oMain.accentRed, oMain.accentGreen, oMain.accentBlue, 150);
		}
	}
}
