/*
 * Stand-in for the phone's camera: replaces MicroEmulator's Manager, whose createPlayer answers
 * null, with the one member the MIDlet calls. "capture://video" gives a CameraPlayer that sees the
 * picture file named by the system property camera.image (README); anything else, and a camera
 * with no picture set, is a MediaException.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        String picture = System.getProperty("camera.image", "");
        if (!"capture://video".equals(locator) || picture.length() == 0) {
            throw new MediaException("No player for " + locator);
        }
        return new CameraPlayer(picture);
    }
}
