/*
 * Lets the user place one straight line on the document image. A cursor moved by arrow keys, key
 * repeats or the pointer is clamped to the image rectangle as drawn centred on the canvas. The
 * first select fixes the start point; the second select, soft key -6 or a tap on the done icon
 * converts both screen points to image coordinates, calls app.Line with the document's accent
 * colour, stores the returned image in the document and shows it. Soft key -7 or the cancel icon
 * returns to the document without drawing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class LineEditCanvas extends Canvas {

	private PhotoCanvas document;
	private Display display;
	/**
	 * Cursor and start point are screen coordinates, not image coordinates.
	 */
	private int cursorX;
	private int cursorY;
	/**
	 * False until select fixes startX and startY; only then can a line be committed.
	 */
	private boolean lineStarted;
	private int startX;
	private int startY;
	private final Mobil_Photoshop app;

	public final void show() {
		this.display.setCurrent(this);
	}

	public final void paint(Graphics g) {
		g.setColor(this.document.backgroundRed, this.document.backgroundGreen,
				this.document.backgroundBlue);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(this.document.image, getWidth() / 2, getHeight() / 2,
				g.HCENTER | g.VCENTER);
		// Marks are stroked solid because the guide lines below switch the stroke to DOTTED.
		g.setStrokeStyle(g.SOLID);
                String cursorPositionText;
                int cursorTextWidth;
                Font editMenuFont;
		// Before a start point only the cursor is marked, as a small X of one red and one blue
		// diagonal; afterwards the start point gets the same mark and a line in the accent colour
		// joins the two.
		if (!this.lineStarted) {
			g.setColor(255, 0, 0);
			g.drawLine(this.cursorX - 2, this.cursorY - 2, this.cursorX + 2,
					this.cursorY + 2);
			g.setColor(0, 0, 255);
			g.drawLine(this.cursorX + 2, this.cursorY - 2, this.cursorX - 2,
					this.cursorY + 2);
		} else if (this.lineStarted) {
			g.setColor(255, 0, 0);
			g.drawLine(this.startX - 2, this.startY - 2, this.startX + 2,
					this.startY + 2);
			g.setColor(0, 0, 255);
			g.drawLine(this.startX + 2, this.startY - 2, this.startX - 2,
					this.startY + 2);
			g.setColor(255, 0, 0);
			g.drawLine(this.cursorX - 2, this.cursorY - 2, this.cursorX + 2,
					this.cursorY + 2);
			g.setColor(0, 0, 255);
			g.drawLine(this.cursorX + 2, this.cursorY - 2, this.cursorX - 2,
					this.cursorY + 2);
			g.setColor(this.document.accentRed, this.document.accentGreen,
					this.document.accentBlue);
			g.drawLine(this.startX, this.startY, this.cursorX, this.cursorY);
		}
		if (this.document.gradientBar != null) {
			g.drawImage(this.document.gradientBar, 0, getHeight(), g.LEFT
					| g.BOTTOM);
		}
		// Full-screen dotted guides cross at the cursor: red vertical, blue horizontal.
		g.setStrokeStyle(g.DOTTED);
		g.setColor(255, 0, 0);
		g.drawLine(this.cursorX, 0, this.cursorX, getHeight());
		g.setColor(0, 0, 255);
		g.drawLine(0, this.cursorY, getWidth(), this.cursorY);
		g.setColor(255, 255, 255);

		editMenuFont = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(editMenuFont);

		cursorPositionText = new StringBuffer()
				.append(Integer.toString(this.cursorX)).append(":")
				.append(Integer.toString(this.cursorY)).toString();

		cursorTextWidth = editMenuFont.stringWidth(cursorPositionText);

		// Anchor 0x20 | 0x4 is BOTTOM | LEFT and 0x20 | 0x8 is BOTTOM | RIGHT; the x:y cursor
		// readout is centred at the bottom using its measured width.
		g.drawImage(this.document.doneIcon, 0, getHeight(), 0x20 | 0x4);

		g.drawString(
				new StringBuffer().append(Integer.toString(this.cursorX))
						.append(":").append(Integer.toString(this.cursorY))
						.toString(), getWidth() / 2 - cursorTextWidth / 2,
				getHeight(), 0x20 | 0x4);

		g.drawImage(this.document.cancelIcon, getWidth(), getHeight(), 0x20
				| 0x8);
	}

	public final void pointerPressed(int x, int y) {
		// The done icon fills the bottom-left corner to its own width and height; a tap outside it
		// is then tested against the cancel icon in the bottom-right corner, which leaves without
		// drawing.
		if ((x < 0) || (x > this.document.doneIcon.getWidth())
				|| (y < getHeight() - this.document.doneIcon.getHeight())
				|| (y > getHeight())) {
			if ((x < getWidth() - this.document.cancelIcon.getWidth())
					|| (x > getWidth())
					|| (y < getHeight() - this.document.cancelIcon.getHeight())
					|| (y > getHeight())) {
				;
			} else {
				this.display.setCurrent(this.document);
			}
		} else if (this.lineStarted) { // the done icon draws once a start point is set, as the left soft key does
			int startRealX;
                        int startRealY;
                        int cursorRealX;
                        int cursorRealY;
			// Screen to image coordinates subtract the image's top-left corner on screen: with a
			// 240-wide canvas and a 100-wide image that edge is 120 - 50 = 70, so cursorX 120 maps
			// to image column 50.
			startRealX = this.startX
					- (getWidth() / 2 - this.document.image.getWidth() / 2);
			startRealY = this.startY
					- (getHeight() / 2 - this.document.image.getHeight() / 2);
			cursorRealX = this.cursorX
					- (getWidth() / 2 - this.document.image.getWidth() / 2);
			cursorRealY = this.cursorY
					- (getHeight() / 2 - this.document.image.getHeight() / 2);
			this.document.image = this.app.Line(this.document.image,
					startRealX, startRealY, cursorRealX, cursorRealY,
					this.document.accentRed, this.document.accentGreen,
					this.document.accentBlue);
			this.document.repaint();
			this.display.setCurrent(this.document);
		}
		// Every tap, including one on either icon, ends by moving the cursor to the tapped point
		// clamped into the image rectangle; a done-icon tap before a start point does only this.
		this.cursorX = x;
		this.cursorY = y;
		if (this.cursorX < getWidth() / 2 - this.document.image.getWidth() / 2) {
			this.cursorX = (getWidth() / 2 - this.document.image.getWidth() / 2);
		} else if (x > getWidth() / 2 + this.document.image.getWidth() / 2) {
			this.cursorX = (getWidth() / 2 + this.document.image.getWidth() / 2);
		}
		if (y < getHeight() / 2 - this.document.image.getHeight() / 2) {
			this.cursorY = (getHeight() / 2 - this.document.image.getHeight() / 2);
		} else if (y > getHeight() / 2 + this.document.image.getHeight() / 2) {
			this.cursorY = (getHeight() / 2 + this.document.image.getHeight() / 2);
		}
		repaint();
	}

	public final void pointerDragged(int x, int y) {
		// Dragging follows the pointer with the same clamp as a tap, without vibration.
		this.cursorX = x;
		this.cursorY = y;
		if (this.cursorX < getWidth() / 2 - this.document.image.getWidth() / 2) {
			this.cursorX = (getWidth() / 2 - this.document.image.getWidth() / 2);
		} else if (x > getWidth() / 2 + this.document.image.getWidth() / 2) {
			this.cursorX = (getWidth() / 2 + this.document.image.getWidth() / 2);
		}
		if (y < getHeight() / 2 - this.document.image.getHeight() / 2) {
			this.cursorY = (getHeight() / 2 - this.document.image.getHeight() / 2);
		} else if (y > getHeight() / 2 + this.document.image.getHeight() / 2) {
			this.cursorY = (getHeight() / 2 + this.document.image.getHeight() / 2);
		}
		repaint();
	}

	// Raw key codes: -1 up, -2 down, -3 left, -4 right, -5 select, -6 and -7 soft keys.
	public final void keyPressed(int i) {
		if (i == -1) {
			// Arrows move by document.moveStep; passing an image edge vibrates for 200 ms and pins
			// the cursor to that edge.
			this.cursorY -= this.document.moveStep;
			if (this.cursorY < getHeight() / 2 - this.document.image.getHeight()
					/ 2) {
				this.display.vibrate(200);
				this.cursorY = (getHeight() / 2 - this.document.image
						.getHeight() / 2);
			}
			repaint();
		} else if (i == -2) {
			this.cursorY += this.document.moveStep;
			if (this.cursorY > getHeight() / 2 + this.document.image.getHeight()
					/ 2) {
				this.display.vibrate(200);
				this.cursorY = (getHeight() / 2 + this.document.image
						.getHeight() / 2);
			}
			repaint();
		} else if (i == -3) {
			this.cursorX -= this.document.moveStep;
			if (this.cursorX < getWidth() / 2 - this.document.image.getWidth()
					/ 2) {
				this.display.vibrate(200);
				this.cursorX = (getWidth() / 2 - this.document.image.getWidth() / 2);
			}
			repaint();
		} else if (i == -4) {
			this.cursorX += this.document.moveStep;
			if (this.cursorX > getWidth() / 2 + this.document.image.getWidth()
					/ 2) {
				this.display.vibrate(200);
				this.cursorX = (getWidth() / 2 + this.document.image.getWidth() / 2);
			}
			repaint();
		} else if (i == -5) {
			if (!this.lineStarted) {
				// The first select fixes the start at the cursor and moves the cursor 20 pixels
				// right and down so the two marks start apart.
				this.lineStarted = true;
				this.startX = this.cursorX;
				this.startY = this.cursorY;
				this.cursorX = (this.cursorX + 20);
				this.cursorY = (this.cursorY + 20);
				repaint();
			} else if (this.lineStarted) {
				int startRealX;
                                int startRealY;
                                int cursorRealX;
                                int cursorRealY;
				startRealX = this.startX
						- (getWidth() / 2 - this.document.image.getWidth() / 2);
				startRealY = this.startY
						- (getHeight() / 2 - this.document.image.getHeight() / 2);
				cursorRealX = this.cursorX
						- (getWidth() / 2 - this.document.image.getWidth() / 2);
				cursorRealY = this.cursorY
						- (getHeight() / 2 - this.document.image.getHeight()
								/ 2);
				// The second select commits: the document image is replaced by the result of
				// app.Line and the document is shown again.
				this.document.image = this.app.Line(this.document.image,
						startRealX, startRealY, cursorRealX, cursorRealY,
						this.document.accentRed, this.document.accentGreen,
						this.document.accentBlue);
				this.document.repaint();
				this.display.setCurrent(this.document);
			}
		} else if (i == -6) {
			// Soft key -6 commits like the second select, but with no start point it only
			// vibrates.
			if (this.lineStarted) {
				int startRealX;
                                int startRealY;
                                int cursorRealX;
                                int cursorRealY;
				startRealX = this.startX
						- (getWidth() / 2 - this.document.image.getWidth() / 2);
				startRealY = this.startY
						- (getHeight() / 2 - this.document.image.getHeight() / 2);
				cursorRealX = this.cursorX
						- (getWidth() / 2 - this.document.image.getWidth() / 2);
				cursorRealY = this.cursorY
						- (getHeight() / 2 - this.document.image.getHeight()
								/ 2);

				this.document.image = this.app.Line(this.document.image,
						startRealX, startRealY, cursorRealX, cursorRealY,
						this.document.accentRed, this.document.accentGreen,
						this.document.accentBlue);
				this.document.repaint();
				this.display.setCurrent(this.document);
			} else {
				this.display.vibrate(200);
			}
		} else if (i == -7) {
			// Soft key -7 leaves without drawing.
			this.display.setCurrent(this.document);
		}
	}

	public final void keyRepeated(int i) {
		switch (i) {
		case -1:
			// Each repeat moves 1+2+3+4 = 10 pixels whatever moveStep is; the repaint calls in the
			// loop only request redraws, and the clamp runs once after the loop.
			for (int j = 1; j <= 4; j++) {
				this.cursorY -= j;
				repaint();
			}
			if (this.cursorY < getHeight() / 2 - this.document.image.getHeight()
					/ 2) {
				this.display.vibrate(200);
				this.cursorY = (getHeight() / 2 - this.document.image
						.getHeight() / 2);
			}
			break;
		case -2:
			for (int j = 1; j <= 4; j++) {
				this.cursorY += j;
				repaint();
			}
			if (this.cursorY > getHeight() / 2 + this.document.image.getHeight()
					/ 2) {
				this.display.vibrate(200);
				this.cursorY = (getHeight() / 2 + this.document.image
						.getHeight() / 2);
			}
			repaint();
			break;
		case -3:
			for (int j = 1; j <= 4; j++) {
				this.cursorX -= j;
				repaint();
			}
			if (this.cursorX < getWidth() / 2 - this.document.image.getWidth()
					/ 2) {
				this.display.vibrate(200);
				this.cursorX = (getWidth() / 2 - this.document.image.getWidth() / 2);
			}
			repaint();
			break;
		case -4:
			for (int j = 1; j <= 4; j++) {
				this.cursorX += j;
				repaint();
			}
			if (this.cursorX > getWidth() / 2 + this.document.image.getWidth()
					/ 2) {
				this.display.vibrate(200);
				this.cursorX = (getWidth() / 2 + this.document.image.getWidth() / 2);
			}
			repaint();
			break;
		}
		// This final repaint also covers case -1, which has no repaint after its clamp.
		repaint();
	}

	LineEditCanvas(Mobil_Photoshop app, PhotoCanvas doc, Display old) {
		this.document = null;
		this.display = null;
		this.lineStarted = false;
		this.startX = 0;
		this.startY = 0;
		this.app = app;
		setFullScreenMode(true);
		this.document = doc;
		this.display = old;
		// The cursor starts at the canvas centre, which is also the centre of the drawn image.
		this.cursorX = (getWidth() / 2);
		this.cursorY = (getHeight() / 2);
	}
}
