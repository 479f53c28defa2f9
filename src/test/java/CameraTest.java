/*
 * Drives the camera screen through the Phone helpers, with the camera's picture read from a PNG
 * whose path the test puts in the camera.image system property before it opens menu (1, 10). One
 * test checks that leaving the camera keeps the current picture and that a capture replaces it
 * with a smaller copy. Another deletes the file once the camera screen is up, so each capture
 * fails with an alert that leads back to the canvas. A third opens the camera with no path set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CameraTest {

    private PhotoCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start();
    }

    @After
    public void noCamera() {
        // Cleared after every test, so a test that sets no path, like the no-camera one, finds no
        // camera rather than a file left by an earlier test.
        System.clearProperty("camera.image");
    }

    @Test
    public void snapshotHalvedBecomesThePictureAndRightSoftKeyCancels() throws Exception {
        BufferedImage photo = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 300 * 200; i++) {
            // i % 300 is the column and i / 300 the row, so columns 0 to 149 are red 0xaa0000 and
            // columns 150 to 299 are green 0x00bb00.
            photo.setRGB(i % 300, i / 300, i % 300 < 150 ? 0xaa0000 : 0x00bb00);
        }
        File file = new File(Phone.HOME, "photo.png");
        ImageIO.write(photo, "png", file);
        System.setProperty("camera.image", file.getPath());
        Image before = canvas.image;
        Phone.menu(1, 10);
        Phone.screen(CameraCanvas.class);
        // The right soft key (-7) leaves the camera, and the same Image object must still be the
        // picture.
        Phone.keys(-7);
        Phone.waitUntil(() -> Phone.current() == canvas);
        assertSame(before, canvas.image);
        Phone.menu(1, 10);
        Phone.screen(CameraCanvas.class);
        Phone.keys(-5);
        // The wait needs the new image as well as the canvas, so the size checks never read the
        // old picture.
        Phone.waitUntil(() -> Phone.current() == canvas && canvas.image != before);
        // The snapshot arrives as 118x78, not the file's 300x200. (10,40) lies in the red left
        // part and (100,40) in the green right part, both now with full alpha 0xff.
        assertEquals(118, canvas.image.getWidth());
        assertEquals(78, canvas.image.getHeight());
        assertEquals(0xffaa0000, Phone.pixel(canvas.image, 10, 40));
        assertEquals(0xff00bb00, Phone.pixel(canvas.image, 100, 40));
    }

    @Test
    public void aFailedSnapshotShowsItsAlertAndLeadsBack() throws Exception {
        File file = new File(Phone.HOME, "gone.png");
        System.setProperty("camera.image", file.getPath());
        Image before = canvas.image;
        for (int take = 0; take < 3; take++) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            Phone.menu(1, 10);
            Phone.screen(CameraCanvas.class);
            // The file exists when the camera screen opens and is gone before the capture. Each of
            // the three attempts (fire -5, left soft key -6, a tap at the bottom-left) therefore
            // meets a missing file.
            file.delete();
            if (take < 2) {
                Phone.keys(take == 0 ? -5 : -6);
            } else {
                Phone.tap(5, 315);
            }
            Alert alert = Phone.screen(Alert.class);
            assertTrue(alert.getString().startsWith("Can't take a picture"));
            // Dismissal goes through callSerially so the listener runs on the display's event
            // thread.
            Phone.display().callSerially(() -> Phone.access().commandAction(Alert.DISMISS_COMMAND, alert));
            Phone.waitUntil(() -> Phone.current() == canvas);
        }
        assertSame(before, canvas.image);
    }

    @Test
    public void withoutACameraTheAlertShowsAndLeadsBack() throws Exception {
        Phone.menu(1, 10);
        Alert alert = Phone.screen(Alert.class);
        assertTrue(alert.getString().startsWith("Can't open the camera!"));
        Phone.display().callSerially(() -> Phone.access().commandAction(Alert.DISMISS_COMMAND, alert));
        Phone.waitUntil(() -> Phone.current() == canvas);
    }
}
