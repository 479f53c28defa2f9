/*
 * Runs the slots of main menu entry 1 on pictures placed through Phone. Each test drives the edit
 * screen or form with key codes and commands, then waits for the canvas and checks the size or
 * pixels of canvas.image. Alpha is read as the pixel shifted right by 24.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class ToolsTest {

    /**
     * Six distinct pixels of a 3x2 picture, row by row, so each transform's result reads as a
     * permutation of indices.
     */
    private static final int[] SIX = {0xff000001, 0xff000002, 0xff000003, 0xff000004, 0xff000005, 0xff000006};

    private PhotoCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start();
    }

    @Test
    public void cutCropsToTheMovedAndResizedRectangle() throws Exception {
        Phone.picture(120, 90, 0xff0000ff, 0xffff0000);
        Phone.menu(1, 0);
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(-4, 51, -6);
        Phone.back();
        assertEquals(65, canvas.image.getWidth());
        assertEquals(45, canvas.image.getHeight());
        // Column 26 of the 65x45 crop is still in the blue half (x < 60) and column 27 is red, so
        // the crop starts 33 pixels in.
        assertEquals(0xff0000ff, Phone.pixel(canvas.image, 26, 0));
        assertEquals(0xffff0000, Phone.pixel(canvas.image, 27, 44));
    }

    @Test
    public void cutKeepsARectangleAndLeavesWhatLiesOffThePictureTransparent() throws Exception {
        Phone.picture(40, 40, 0xff0000ff, 0xffff0000);
        Phone.menu(1, 0);
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(49, 49, 49, 49, 51, -3, -3, -3, -3, -6);
        Phone.back();
        assertEquals(10, canvas.image.getWidth());
        // Crop column 0 lies off the picture and stays fully transparent, while column 5 falls on
        // blue.
        assertEquals(0, Phone.pixel(canvas.image, 0, 5) >>> 24);
        assertEquals(0xff0000ff, Phone.pixel(canvas.image, 5, 5));
    }

    @Test
    public void circleDrawsTheForegroundColourWithTheStarSmallerRadius() throws Exception {
        Phone.picture(40, 40, 0xff000000, 0xff000000);
        Phone.menu(1, 1);
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(42, -6);
        Phone.back();
        // From the centre (20, 20), row 6 is white and row 4 is not, so after key 42 the radius is
        // 14 or 15.
        assertEquals(0xffffffff, Phone.pixel(canvas.image, 20, 20));
        assertEquals(0xffffffff, Phone.pixel(canvas.image, 20, 6));
        assertEquals(0xff000000, Phone.pixel(canvas.image, 20, 4));
    }

    @Test
    public void triangleToolTintsTheRectangleBetweenTwoCorners() throws Exception {
        Phone.picture(40, 40, 0xff000000, 0xff000000);
        Phone.menu(1, 2);
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(-6, -4, -4, -2, -2, -6);
        Phone.back();
        // Only pixels between the two chosen corners are tinted, to 0x64 per channel on black;
        // (15, 15) and (31, 31) lie outside.
        assertEquals(0xff646464, Phone.pixel(canvas.image, 25, 25));
        assertEquals(0xff000000, Phone.pixel(canvas.image, 15, 15));
        assertEquals(0xff000000, Phone.pixel(canvas.image, 31, 31));
    }

    @Test
    public void triangleToolTakesAnEndCornerAboveLeftAndNoneOnTheStartRow() throws Exception {
        Phone.picture(40, 40, 0xff000000, 0xff000000);
        Phone.menu(1, 2);
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(-6, -6);
        // A second -6 on the start row sets no end corner, so the edit screen stays open.
        assertSame(ImageEditCanvas.class, Phone.current().getClass());
        Phone.keys(-3, -3, -1, -1, -6);
        Phone.back();
        assertEquals(0xff646464, Phone.pixel(canvas.image, 15, 15));
        assertEquals(0xff000000, Phone.pixel(canvas.image, 9, 9));
        assertEquals(0xff000000, Phone.pixel(canvas.image, 25, 25));
    }

    @Test
    public void holeErasesACircleOfTheLandscapeStartPicture() throws Exception {
        Phone.menu(1, 3);
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(-5, -6);
        Phone.back();
        // The hole is a circle around the middle of the 120x90 start picture: (60, 2) is cleared
        // but the corner (2, 2) is not.
        assertEquals(0, Phone.pixel(canvas.image, 60, 45) >>> 24);
        assertEquals(0, Phone.pixel(canvas.image, 60, 2) >>> 24);
        assertEquals(255, Phone.pixel(canvas.image, 2, 2) >>> 24);
    }

    @Test
    public void holeStaysInsideThePictureAtItsEdgeAndCancelKeepsThePicture() throws Exception {
        Image picture = Phone.picture(100, 60, 0xff00ff00, 0xff00ff00);
        Phone.menu(1, 3);
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(-3, -3, -3, -3, -3, -3, -3, -3, -1, -1, -5, -7);
        Phone.back();
        // Ending with -7 changes nothing, so the very same image object stays on the canvas.
        assertSame(picture, canvas.image);
        Phone.menu(1, 3);
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(-3, -3, -3, -3, -3, -3, -3, -3, -1, -1, -5, -6);
        Phone.back();
        // After the moves the hole sits against the left edge: (0, 30) and (30, 0) are cleared,
        // while (61, 30) keeps its alpha.
        assertEquals(0, Phone.pixel(canvas.image, 0, 30) >>> 24);
        assertEquals(0, Phone.pixel(canvas.image, 30, 0) >>> 24);
        assertEquals(255, Phone.pixel(canvas.image, 61, 30) >>> 24);
    }

    @Test
    public void holeLargerThanThePictureAndHeldArrowsStayOnIt() throws Exception {
        Phone.picture(100, 60, 0xff00ff00, 0xff00ff00);
        Phone.menu(1, 3);
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(57, -5, -6);
        Phone.back();
        // After key 57 the hole spans the full 60-pixel height at x 50 yet misses the corner, so
        // it is still a circle.
        assertEquals(0, Phone.pixel(canvas.image, 50, 0) >>> 24);
        assertEquals(0, Phone.pixel(canvas.image, 50, 59) >>> 24);
        assertEquals(255, Phone.pixel(canvas.image, 0, 0) >>> 24);
        Phone.picture(100, 60, 0xff00ff00, 0xff00ff00);
        Phone.menu(1, 3);
        Phone.screen(ImageEditCanvas.class);
        // Five held repeats move the hole to the right edge: x 99 is cleared and x 39 is not, so
        // it stays on the picture.
        for (int i = 0; i < 5; i++) {
            Phone.held(-4);
        }
        Phone.keys(-5, -6);
        Phone.back();
        assertEquals(0, Phone.pixel(canvas.image, 99, 30) >>> 24);
        assertEquals(255, Phone.pixel(canvas.image, 39, 30) >>> 24);
    }

    @Test
    public void resizeScalesThePicture() throws Exception {
        Phone.picture(40, 40, 0xff0000ff, 0xffff0000);
        Phone.menu(1, 4);
        Phone.enter(0, "20");
        Phone.enter(1, "10");
        Phone.command("确定");
        Phone.back();
        assertEquals(20, canvas.image.getWidth());
        assertEquals(10, canvas.image.getHeight());
        // Scaling 40 to 20 columns puts x 9 in the blue half and x 10 in the red half.
        assertEquals(0xff0000ff, Phone.pixel(canvas.image, 9, 9));
        assertEquals(0xffff0000, Phone.pixel(canvas.image, 10, 0));
    }

    @Test
    public void resizeWithAnEmptyOrZeroSizeKeepsTheForm() throws Exception {
        Image picture = Phone.picture(40, 40, 0xff0000ff, 0xffff0000);
        int width = PhotoCanvas.getImageWidth(canvas);
        Phone.menu(1, 4);
        Phone.enter(0, "20");
        Phone.enter(1, "");
        Phone.command("确定");
        Phone.enter(1, "0");
        Phone.command("确定");
        // Neither an empty nor a zero height is accepted: the form stays and the width is
        // unchanged.
        assertTrue(Phone.current() instanceof Form);
        assertEquals(width, PhotoCanvas.getImageWidth(canvas));
        Phone.command("取消");
        Phone.back();
        assertSame(picture, canvas.image);
    }

    @Test
    public void resizeAndOpacityCancelKeepThePicture() throws Exception {
        Image picture = Phone.picture(40, 40, 0xff0000ff, 0xffff0000);
        Phone.menu(1, 4);
        Phone.enter(0, "20");
        Phone.command("取消");
        Phone.back();
        Phone.menu(1, 9);
        Phone.enter(0, "3");
        Phone.command("取消");
        Phone.back();
        assertSame(picture, canvas.image);
    }

    /** Picks a white 10x10 overlay for a black 40x40 picture and places it with these keys. */
    private void overlay(int... keys) throws Exception {
        // CARD is the e: root that the browser lists, so choose finds "e:/" and then this file.
        Phone.cardPicture("over.png", 10, 10, 0xffffff);
        Phone.picture(40, 40, 0xff000000, 0xff000000);
        Phone.menu(1, 5);
        Phone.choose("e:/");
        Phone.choose("over.png");
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(keys);
        Phone.back();
    }

    @Test
    public void overlayIsPlacedMadeLessTransparentAndBlended() throws Exception {
        overlay(35, -6);
        // White blended on black gives 0x9b per channel from (15, 15) to (20, 20) but not at
        // column 14, so the overlay starts at (15, 15).
        assertEquals(0xff9b9b9b, Phone.pixel(canvas.image, 20, 20));
        assertEquals(0xff9b9b9b, Phone.pixel(canvas.image, 15, 15));
        assertEquals(0xff000000, Phone.pixel(canvas.image, 14, 20));
        assertNull(canvas.layerImage);
    }

    @Test
    public void overlayPartlyOffThePictureBlendsWhereItLies() throws Exception {
        overlay(-3, -3, -3, -3, 35, -6);
        // Moved left four times, the overlay runs off the left edge; only the part on the picture
        // is blended.
        assertEquals(0xff9b9b9b, Phone.pixel(canvas.image, 2, 20));
        assertEquals(0xff000000, Phone.pixel(canvas.image, 37, 17));
    }

    @Test
    public void overlayBrowserCancelledLeavesTheKeysToTheMenu() throws Exception {
        Phone.menu(1, 5);
        Phone.waitUntil(() -> Phone.current() instanceof List);
        Phone.command("Отмена");
        Phone.back();
        Phone.keys(-4, 48);
        assertEquals(0x808020, Phone.shot(237, 318));
        Phone.keys(-7);
    }

    @Test
    public void rotateTurnsThePicture90DegreesClockwise() throws Exception {
        Phone.picture(3, SIX);
        Phone.menu(1, 6);
        assertEquals(2, canvas.image.getWidth());
        // The new first row is old column 0 read upward (SIX[3], SIX[0]), so the result is 2 wide
        // and 3 high.
        assertArrayEquals(new int[]{SIX[3], SIX[0], SIX[4], SIX[1], SIX[5], SIX[2]}, Phone.pixels(canvas.image));
    }

    @Test
    public void flipTurnsThePictureUpsideDown() throws Exception {
        Phone.picture(3, SIX);
        Phone.menu(1, 7);
        // The rows swap while each keeps its order.
        assertArrayEquals(new int[]{SIX[3], SIX[4], SIX[5], SIX[0], SIX[1], SIX[2]}, Phone.pixels(canvas.image));
    }

    @Test
    public void flipMirrorsThePictureLeftToRight() throws Exception {
        Phone.picture(3, SIX);
        Phone.menu(1, 8);
        // Each row is reversed in place.
        assertArrayEquals(new int[]{SIX[2], SIX[1], SIX[0], SIX[5], SIX[4], SIX[3]}, Phone.pixels(canvas.image));
    }

    @Test
    public void opacityGaugeSetsThePictureAlpha() throws Exception {
        Phone.picture(10, 10, 0xff102030, 0xff405060);
        Phone.menu(1, 9);
        Phone.enter(0, "7");
        Phone.command("确定");
        Phone.back();
        // Gauge value 7 becomes alpha 0x77 on every pixel, and the colour is kept.
        assertEquals(0x77102030, Phone.pixel(canvas.image, 0, 0));
        assertEquals(0x77405060, Phone.pixel(canvas.image, 9, 9));
    }

    @Test
    public void brushDarkensAndBrightensInsideItsCircle() throws Exception {
        Phone.picture(40, 40, 0xff808080, 0xff808080);
        Phone.menu(1, 11);
        Phone.screen(BrushEditCanvas.class);
        Phone.keys(35, 55, 55, 57, -6);
        Phone.back();
        // 0x80 darkens to 0x77 from the centre up to row 14 but not row 13, so the brush radius is
        // 6.
        assertEquals(0xff777777, Phone.pixel(canvas.image, 20, 20));
        assertEquals(0xff777777, Phone.pixel(canvas.image, 20, 14));
        assertEquals(0xff808080, Phone.pixel(canvas.image, 20, 13));
    }
}
