/*
 * Stand-in for the phone's camera: a capture player whose picture is a file. It hands the player
 * states on to MicroEmulator's BasicPlayer and is its own VideoControl; a snapshot is the bytes of
 * the picture file.
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

final class CameraPlayer extends BasicPlayer implements VideoControl {

    private final String picture;
    private int displayWidth;
    private int displayHeight;

    CameraPlayer(String picture) {
        this.picture = picture;
    }

    public void close() {
        setState(CLOSED);
    }

    public String getContentType() {
        return "video";
    }

    public Control[] getControls() {
        return new Control[]{this};
    }

    public Control getControl(String controlType) {
        return "VideoControl".equals(controlType) ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setVisible(boolean visible) {
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplayFullScreen(boolean fullScreenMode) {
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        try {
            return Files.readAllBytes(Paths.get(picture));
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
    }
}
