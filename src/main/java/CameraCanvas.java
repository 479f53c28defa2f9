/*
 * Shows a live camera preview in the top half of a full-screen canvas and turns a snapshot into
 * the editor's picture. The constructor builds and realizes the capture player and places its
 * video, and startPreview starts the player and shows the canvas. A capture (done icon,
 * bottom-centre zone, Fire or left softkey) decodes the snapshot, halves its size through
 * photoshop.resizeImage, closes the player and returns to the editor; a snapshot that fails closes
 * the player and shows an error alert before the editor. Cancel closes the player and returns
 * without changes.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

final class CameraCanvas extends Canvas {

    private PhotoCanvas editor = null;
    private Display display = null;
    /**
     * player and videoControl may stay null if setup in the constructor fails.
     */
    private Player player = null;
    private VideoControl videoControl = null;
    private final Mobil_Photoshop photoshop;

    public final void startPreview() {
        try {
            // Any failure to start the player is shown as an error alert with no timeout.
            // setCurrent(alert, editor) shows the editor once the alert is dismissed.
            this.player.start();
            // Shown once the player runs: the host queues this call and shows the alert at once.
            this.display.setCurrent(this);
        } catch (Exception e) {
            Alert alert = new Alert("Wrong!", "Can't open the camera! Please check the camera is being occupied by other.", null, AlertType.ERROR);
            if (this.player != null) {
                this.player.close(); // the realized player lets the camera go
            }
            this.display.vibrate(100);
            alert.setTimeout(Alert.FOREVER);
            this.display.setCurrent(alert, this.editor);
        }
    }

    /** A snapshot that fails ends the camera use with an error alert, and the editor follows it. */
    private void snapshotFailed() {
        this.player.close();
        Alert alert = new Alert("Wrong!", "Can't take a picture with the camera!", null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        this.display.setCurrent(alert, this.editor);
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(this.editor.doneIcon, 0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(this.editor.cancelIcon, this.getWidth(), this.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        g.setColor(255, 255, 255);
        g.setStrokeStyle(Graphics.DOTTED);
        // The white frame sits one pixel outside the video area set in the constructor, which
        // starts at (2, 2) and measures width - 4 by height / 2 - 4.
        g.drawRect(1, 1, this.getWidth() - 2, this.getHeight() / 2 - 2);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        String text = "Capture";
        // Adding 10 shifts the label 5 pixels left of true centre.
        int stringWidth = font.stringWidth(text) + 10;
        g.drawString(text, this.getWidth() / 2 - stringWidth / 2, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
    }

    public final void pointerPressed(int x, int y) {
        // There are three hit zones: the done icon's box in the bottom-left corner, the cancel
        // icon's box in the bottom-right corner, and a 20 by 10 pixel area centred at the bottom
        // around the label.
        if (x >= 0 && x <= this.editor.doneIcon.getWidth() && y >= this.getHeight() - this.editor.doneIcon.getHeight() && y < this.getHeight()) {
            int width = this.videoControl.getDisplayWidth();
            int height = this.videoControl.getDisplayHeight();
            // getSnapshot's result replaces this array, and the null argument asks for the default
            // snapshot format.
            byte[] snapshot = new byte[width * height];
            try {
                snapshot = this.videoControl.getSnapshot(null);
            } catch (Exception e) {
                this.snapshotFailed();
                return;
            }
            Image image = Image.createImage(snapshot, 0, snapshot.length);
            // Halves the preview's display size, so 236 by 156 becomes 118 by 78.
            this.editor.image = this.photoshop.resizeImage(image, width / 2, height / 2);
            // A closed Player cannot be restarted, so each capture or cancel ends this canvas's
            // camera use, and another preview needs a new CameraCanvas.
            this.player.close();
            this.editor.repaint();
            this.display.setCurrent(this.editor);
        } else if (x >= this.getWidth() - this.editor.cancelIcon.getWidth() && x <= this.getWidth() && y >= this.getHeight() - this.editor.cancelIcon.getHeight() && y <= this.getHeight()) {
            this.player.close();
            this.display.setCurrent(this.editor);
        } else if (x >= this.getWidth() / 2 - 10 && x < this.getWidth() / 2 + 10 && y >= this.getHeight() - 10 && y <= this.getHeight()) {
            int width = this.videoControl.getDisplayWidth();
            int height = this.videoControl.getDisplayHeight();
            byte[] snapshot = new byte[width * height];
            try {
                snapshot = this.videoControl.getSnapshot(null);
            } catch (Exception e) {
                this.snapshotFailed();
                return;
            }
            Image image = Image.createImage(snapshot, 0, snapshot.length);
            this.editor.image = this.photoshop.resizeImage(image, width / 2, height / 2);
            this.player.close();
            this.editor.repaint();
            this.display.setCurrent(this.editor);
        }
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // Fire and the left softkey both capture exactly as the touch zones do, and the right
            // softkey cancels.
            case -5: // FIRE key
                int width = this.videoControl.getDisplayWidth();
                int height = this.videoControl.getDisplayHeight();
                byte[] snapshot = new byte[width * height];
                try {
                    snapshot = this.videoControl.getSnapshot(null);
                } catch (Exception e) {
                    this.snapshotFailed();
                    return;
                }
                Image image = Image.createImage(snapshot, 0, snapshot.length);
                this.editor.image = this.photoshop.resizeImage(image, width / 2, height / 2);
                this.player.close();
                this.editor.repaint();
                this.display.setCurrent(this.editor);
                break;
            case -6: // Left softkey
                int nWidth = this.videoControl.getDisplayWidth();
                int nHeight = this.videoControl.getDisplayHeight();
                byte[] snap = new byte[nWidth * nHeight];
                try {
                    snap = this.videoControl.getSnapshot(null);
                } catch (Exception e) {
                    this.snapshotFailed();
                    return;
                }
                Image img = Image.createImage(snap, 0, snap.length);
                this.editor.image = this.photoshop.resizeImage(img, nWidth / 2, nHeight / 2);
                this.player.close();
                this.editor.repaint();
                this.display.setCurrent(this.editor);
                break;
            case -7: // Right softkey
                this.player.close();
                this.display.setCurrent(this.editor);
                break;
        }
        this.repaint();
    }

    CameraCanvas(Mobil_Photoshop photoshop, PhotoCanvas editor, Display display) {
        this.photoshop = photoshop;
        this.editor = null;
        this.display = null;
        this.player = null;
        this.videoControl = null;
        this.setFullScreenMode(true);
        this.editor = editor;
        this.display = display;

        try {
            this.player = Manager.createPlayer("capture://video");
            this.player.realize();
            this.videoControl = (VideoControl) player.getControl("VideoControl");
            if (this.videoControl != null) {
                // USE_DIRECT_VIDEO renders the preview directly onto this canvas, at the position
                // and size set next.
                this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            }
            // If no VideoControl was found, these calls throw, and the empty catch leaves the
            // canvas without a preview.
            this.videoControl.setVisible(true);
            this.videoControl.setDisplaySize(this.getWidth() - 4, this.getHeight() / 2 - 4);
            this.videoControl.setDisplayLocation(2, 2);
            this.videoControl.setDisplayFullScreen(false); // the preview keeps the top half set above
        } catch (Exception e) {
        }
    }
}
