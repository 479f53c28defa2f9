import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class ToolsTest {

    private PhotoCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start();
    }

    private void backOnCanvas() throws Exception {
        Phone.waitUntil(() -> Phone.current() == canvas);
        Phone.idle();
    }

    @Test
    public void holeErasesACircleOfTheLandscapeStartPicture() throws Exception {
        Phone.menu(1, 3);
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(-5, -6);
        backOnCanvas();
        assertEquals(0, Phone.pixel(canvas.image, 60, 45) >>> 24);
        assertEquals(0, Phone.pixel(canvas.image, 60, 2) >>> 24);
        assertEquals(255, Phone.pixel(canvas.image, 2, 2) >>> 24);
    }

    @Test
    public void opacityGaugeSetsThePictureAlpha() throws Exception {
        Phone.picture(10, 10, 0xff102030, 0xff405060);
        Phone.menu(1, 9);
        Phone.enter(0, "7");
        Phone.command("确定");
        backOnCanvas();
        assertEquals(0x77102030, Phone.pixel(canvas.image, 0, 0));
        assertEquals(0x77405060, Phone.pixel(canvas.image, 9, 9));
    }
}
