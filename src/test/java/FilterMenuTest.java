import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class FilterMenuTest {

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
    public void copyPixelsCopiesCirclesAndTapsCommitOrCancel() throws Exception {
        Image picture = Phone.picture(40, 40, 0xff0000ff, 0xff00ff00);
        Phone.filter(0, 4);
        Phone.screen(CropCanvas.class);
        Phone.tap(235, 315);
        backOnCanvas();
        assertSame(picture, canvas.image);
        Phone.filter(0, 4);
        Phone.screen(CropCanvas.class);
        Phone.keys(-5);
        Phone.tap(5, 315);
        backOnCanvas();
        assertEquals(0xff00ff00, Phone.pixel(canvas.image, 20, 20));
        assertEquals(0, Phone.pixel(canvas.image, 0, 0));
    }
}
