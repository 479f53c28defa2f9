/*
 * Checks the main canvas by sampling screen colours. After Phone.start() it must show the picture
 * loaded from /fish.jpg and the two soft-key icons. The tests then open and close menus by keys
 * and by taps, pan a picture larger than the screen, and move an overlay layer. Phone.shot reads
 * one screen point to compare with the icon colour constants, while screenshot hashes show that a
 * key changed the display.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MainScreenTest {

    /**
     * Icon colours read from the screen: MENU at the bottom-left, MORE at the bottom-right, CANCEL
     * in the corner of an open menu, and KEYS for the on-screen arrow pad.
     */
    private static final int MENU = 0x208020;
    private static final int MORE = 0x802020;
    private static final int CANCEL = 0x808020;
    private static final int KEYS = 0x808080;

    private PhotoCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start();
    }

    @Test
    public void startShowsTheStartPictureAndTheMenuIcons() throws Exception {
        assertSame(canvas, Phone.current());
        Image fish = Image.createImage("/fish.jpg");
        assertArrayEquals(Phone.pixels(fish), Phone.pixels(canvas.image));
        // The picture's point (60,45) is drawn at screen point (120,160), and shot gives RGB
        // without alpha.
        assertEquals(Phone.pixel(fish, 60, 45) & 0xffffff, Phone.shot(120, 160));
        assertEquals(MENU, Phone.shot(2, 318));
        assertEquals(MORE, Phone.shot(237, 318));
    }

    @Test
    public void menusOpenMoveOpenSubmenusAndClose() throws Exception {
        // 0 (48) opens the menu, and down (-2) and right (-4) each change the screen, the right
        // one opening a submenu.
        Phone.keys(48);
        assertEquals(CANCEL, Phone.shot(237, 318));
        int[] first = Phone.pixels(Phone.screenshot());
        Phone.keys(-2);
        int[] second = Phone.pixels(Phone.screenshot());
        assertNotEquals(java.util.Arrays.hashCode(first), java.util.Arrays.hashCode(second));
        Phone.keys(-4);
        assertNotEquals(java.util.Arrays.hashCode(second), java.util.Arrays.hashCode(Phone.pixels(Phone.screenshot())));
        Phone.keys(-7);
        assertEquals(MORE, Phone.shot(237, 318));
        Phone.keys(-6);
        assertEquals(CANCEL, Phone.shot(237, 318));
        // Of the two right soft key presses, the first closes the open menu and the second opens
        // the other menu, whose cancel sits at the bottom-left.
        Phone.keys(-7);
        Phone.keys(-7);
        assertEquals(CANCEL, Phone.shot(2, 318));
        Phone.keys(-6);
        assertEquals(MENU, Phone.shot(2, 318));
        // 0, fire, fire opens the first item of the first menu, a list screen.
        Phone.keys(48, -5, -5);
        Phone.screen(javax.microedition.lcdui.List.class);
        Phone.command("Отмена");
        Phone.back();
    }

    @Test
    public void largePicturePansWithArrowsAndHeldArrowsAndShowsScrollBars() throws Exception {
        Phone.picture(400, 400, 0xff0000ff, 0xffff0000);
        assertEquals(0xff0000, Phone.shot(122, 100));
        // 0xc8c8c8 at column 234 is the scroll bar shown for a picture larger than the screen.
        assertEquals(0xc8c8c8, Phone.shot(234, 100));
        Phone.keys(-4);
        assertEquals(0x0000ff, Phone.shot(122, 100));
        Phone.held(-4);
        // A held right moves the blue/red boundary further, to between columns 168 and 171; two
        // lefts then bring red back to 161.
        assertEquals(0x0000ff, Phone.shot(168, 100));
        assertEquals(0xff0000, Phone.shot(171, 100));
        Phone.keys(-3, -3);
        assertEquals(0xff0000, Phone.shot(161, 100));
    }

    @Test
    public void tapsOpenAndCloseMenusAndTheArrowsActAsKeys() throws Exception {
        Phone.tap(5, 315);
        assertEquals(CANCEL, Phone.shot(237, 318));
        Phone.tap(235, 315);
        assertEquals(MORE, Phone.shot(237, 318));
        Phone.tap(235, 315);
        assertEquals(CANCEL, Phone.shot(2, 318));
        Phone.tap(5, 315);
        assertEquals(MENU, Phone.shot(2, 318));
        Phone.picture(400, 400, 0xff0000ff, 0xffff0000);
        Phone.tap(120, 315);
        // The bottom-middle tap shows the arrow pad, and the tap at (140,270) pans like the right
        // key.
        assertEquals(KEYS, Phone.shot(120, 250));
        Phone.tap(140, 270);
        assertEquals(0x0000ff, Phone.shot(122, 100));
    }

    @Test
    public void overlayLeftOnTheCanvasMovesWithArrowsAndGameKeysChangeItsTransparency() throws Exception {
        Phone.cardPicture("layer.png", 10, 10, 0xffffff);
        Phone.picture(100, 100, 0xff000000, 0xff000000);
        Phone.menu(1, 5);
        Phone.choose("e:/");
        Phone.choose("layer.png");
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(-7);
        Phone.back();
        // Two rights move the overlay, and 7 (55) lowers its alpha to 250. White at 250 over black
        // reads 255 * 250 / 255 = 250 at (133,160), while (117,160) shows the black picture.
        Phone.keys(-4, -4, 55);
        assertEquals(250, Phone.pixel(canvas.layerImage, 5, 5) >>> 24);
        assertEquals(0, Phone.shot(117, 160) & 0xff);
        assertEquals(250, Phone.shot(133, 160) & 0xff);
        Phone.keys(57);
        assertEquals(255, Phone.pixel(canvas.layerImage, 5, 5) >>> 24);
    }
}
