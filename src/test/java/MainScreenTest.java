import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheStartPictureAndTheMenuIcons() throws Exception {
        PhotoCanvas canvas = Phone.start();
        assertSame(canvas, Phone.current());
        Image fish = Image.createImage("/fish.jpg");
        assertArrayEquals(Phone.pixels(fish), Phone.pixels(canvas.image));
        Image shot = Phone.screenshot();
        assertEquals(Phone.pixel(fish, 60, 45), Phone.pixel(shot, 120, 160));
        assertEquals(0x208020, Phone.pixel(shot, 2, 318) & 0xffffff);
        assertEquals(0x802020, Phone.pixel(shot, 237, 318) & 0xffffff);
    }
}
