/*
 * Exercises the filter menus through Phone.filter(entry, slot). Some filters change the canvas
 * picture at once; others first open their own screen, a form or an alert. The onScreen helper
 * waits for the given screen class, sends key codes and goes back to the canvas, after which
 * pixels and the image size are checked. assertSame on the Image object shows that a cancel or an
 * empty input left the picture in place. Key codes used: -1 to -4 up, down, left and right, -5
 * fire, -6 and -7 the soft keys, 35 '#', 42 '*', and 48 to 57 the digits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class FilterMenuTest {

    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    private PhotoCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start();
    }

    private int at(int x, int y) {
        return Phone.pixel(canvas.image, x, y);
    }

    private void size(int width, int height) {
        assertEquals(width, canvas.image.getWidth());
        assertEquals(height, canvas.image.getHeight());
    }

    /** Runs filter {@code entry}/{@code slot} on its own screen with these keys. */
    private void onScreen(int entry, int slot, Class<?> screen, int... keys) throws Exception {
        // Keys are sent only once the screen is current, and pixels are read only after
        // Phone.back, so each check sees the finished picture.
        Phone.filter(entry, slot);
        Phone.screen(screen);
        Phone.keys(keys);
        Phone.back();
    }

    @Test
    public void lineJoinsTwoPointsInTheForegroundColour() throws Exception {
        Phone.picture(100, 100, BLACK, BLACK);
        // Two presses of fire set the start and end of the line. (60,60) turns white, the
        // foreground colour, while (60,50) stays black.
        onScreen(0, 0, LineEditCanvas.class, -5, -5);
        assertEquals(WHITE, at(60, 60));
        assertEquals(BLACK, at(60, 50));
    }

    @Test
    public void lineRunsLeftwardsOrStraightDownAndTheDoneIconWaitsForAStart() throws Exception {
        Image picture = Phone.picture(100, 100, BLACK, BLACK);
        Phone.filter(0, 0);
        Phone.screen(LineEditCanvas.class);
        // A tap on the bottom-left done icon before any start point keeps the line screen current.
        Phone.tap(5, 315);
        assertSame(LineEditCanvas.class, Phone.current().getClass());
        // The right soft key then leaves without drawing, so the picture object is unchanged.
        Phone.keys(-7);
        Phone.back();
        assertSame(picture, canvas.image);
        // Start, eight left presses, end: the line reaches (40,60) and leaves (60,60) black.
        onScreen(0, 0, LineEditCanvas.class, -5, -3, -3, -3, -3, -3, -3, -3, -3, -5);
        assertEquals(WHITE, at(40, 60));
        assertEquals(BLACK, at(60, 60));
        Phone.picture(100, 100, BLACK, BLACK);
        // With four left presses the line ends at column 50: (50,60) is white and (51,60) is
        // black.
        onScreen(0, 0, LineEditCanvas.class, -5, -3, -3, -3, -3, -5);
        assertEquals(WHITE, at(50, 60));
        assertEquals(BLACK, at(51, 60));
    }

    @Test
    public void triangleTintsTheAreaBetweenThreePoints() throws Exception {
        Phone.picture(100, 100, BLACK, BLACK);
        // Two fires give two points, ten right presses move the cursor, and a third fire closes
        // the triangle. (58,52) lies inside and (52,58) outside.
        onScreen(0, 1, SelectionCanvas.class, -5, -5, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -5);
        assertEquals(WHITE, at(58, 52));
        assertEquals(BLACK, at(52, 58));
    }

    @Test
    public void triangleNearTheEdgeStaysOnThePictureAndAFlatOneLeavesIt() throws Exception {
        Phone.picture(100, 100, BLACK, BLACK);
        Phone.filter(0, 1);
        Phone.screen(SelectionCanvas.class);
        // Held right presses move the cursor toward the right edge. The tinted area is cut to the
        // picture, so (97,51) is white and (5,56) on the far left stays black.
        for (int i = 0; i < 6; i++) {
            Phone.held(-4);
        }
        Phone.keys(-5, -5, -5);
        Phone.back();
        assertEquals(WHITE, at(97, 51));
        assertEquals(BLACK, at(5, 56));
        Image picture = Phone.picture(100, 100, BLACK, BLACK);
        // Ten ups and ten downs between the fires put all three points on one vertical line. A
        // triangle with no area leaves the same Image object.
        onScreen(0, 1, SelectionCanvas.class, -5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -5,
            -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -5);
        assertSame(picture, canvas.image);
    }

    @Test
    public void textIsTypedPlacedAndDrawn() throws Exception {
        Phone.picture(100, 100, BLACK, BLACK);
        Phone.filter(0, 2);
        Phone.enter(0, "IIIIIIII");
        Phone.command("确定");
        Phone.screen(TextOverlayCanvas.class);
        Phone.keys(-6);
        Phone.back();
        int[] pixels = Phone.pixels(canvas.image);
        int white = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != BLACK) {
                assertEquals(WHITE, pixels[i]);
                // i % 100 is x and i / 100 is y. Every changed pixel must be pure white and lie
                // where x >= 50 and 50 <= y < 70.
                assertTrue(i % 100 >= 50 && i / 100 >= 50 && i / 100 < 70);
                white++;
            }
        }
        // Requires more than ten white pixels, so a text that drew almost nothing fails.
        assertTrue(white > 10);
    }

    @Test
    public void emptyTextLeavesThePicture() throws Exception {
        Phone.picture(100, 100, BLACK, BLACK);
        Phone.filter(0, 2);
        // Confirming with nothing typed still reaches the placing screen, and the left soft key
        // then changes no pixel.
        Phone.command("确定");
        Phone.screen(TextOverlayCanvas.class);
        Phone.keys(-6);
        Phone.back();
        for (int pixel : Phone.pixels(canvas.image)) {
            assertEquals(BLACK, pixel);
        }
    }

    @Test
    public void textAndRandomFormsCancelKeepThePicture() throws Exception {
        Image picture = Phone.picture(100, 100, BLACK, BLACK);
        Phone.filter(0, 2);
        // The text form cancels with 取消 and the random-pixels form with Cancel; neither replaces
        // the Image.
        Phone.command("取消");
        Phone.back();
        Phone.filter(0, 5);
        Phone.command("Cancel");
        Phone.back();
        assertSame(picture, canvas.image);
    }

    @Test
    public void iconIsPickedScaledAndPasted() throws Exception {
        Phone.picture(100, 100, BLACK, BLACK);
        // Right picks the next icon, -6 takes it, # enlarges it and -6 pastes. Grey 0xc0c0c0 fills
        // columns and rows 35 to 64, a 30-pixel square around the centre, with black at columns 34
        // and 65.
        onScreen(0, 3, PieceSelectCanvas.class, -4, -6, 35, -6);
        assertEquals(0xffc0c0c0, at(35, 35));
        assertEquals(0xffc0c0c0, at(64, 64));
        assertEquals(BLACK, at(34, 50));
        assertEquals(BLACK, at(65, 50));
    }

    @Test
    public void smallIconsPasteAndOneAtTheEdgeStaysOnThePicture() throws Exception {
        Phone.picture(100, 100, BLACK, BLACK);
        // Two * presses shrink the icon, and ten lefts push it against the left edge. It is cut at
        // column 0, covers (0,44) to (5,55), and leaves black from column 6.
        onScreen(0, 3, PieceSelectCanvas.class, -4, -6, 42, 42, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -6);
        assertEquals(0xffc0c0c0, at(0, 44));
        assertEquals(0xffc0c0c0, at(5, 55));
        assertEquals(BLACK, at(6, 50));
        assertEquals(BLACK, at(97, 50));
        Phone.picture(100, 100, BLACK, BLACK);
        // Three * presses leave an 8-pixel square from 46 to 53 in the middle.
        onScreen(0, 3, PieceSelectCanvas.class, -4, -6, 42, 42, 42, -6);
        assertEquals(0xffc0c0c0, at(46, 46));
        assertEquals(0xffc0c0c0, at(53, 53));
        assertEquals(BLACK, at(54, 50));
    }

    @Test
    public void copyPixelsCopiesCirclesFiveClearsAndTheLeftSoftKeyKeeps() throws Exception {
        Phone.picture(40, 40, 0xff0000ff, 0xff00ff00);
        // Fire, 5 (53), five lefts, fire and the left soft key. The blue at columns 11 and 19 of
        // row 20 stays, while (22,20) becomes 0, fully transparent.
        onScreen(0, 4, CropCanvas.class, -5, 53, -3, -3, -3, -3, -3, -5, -6);
        assertEquals(0xff0000ff, at(11, 20));
        assertEquals(0xff0000ff, at(19, 20));
        assertEquals(0, at(22, 20));
    }

    @Test
    public void copyPixelsTapsCommitOrCancel() throws Exception {
        Image picture = Phone.picture(40, 40, 0xff0000ff, 0xff00ff00);
        Phone.filter(0, 4);
        Phone.screen(CropCanvas.class);
        // A tap at the bottom-right corner cancels, so the Image object is the same.
        Phone.tap(235, 315);
        Phone.back();
        assertSame(picture, canvas.image);
        Phone.filter(0, 4);
        Phone.screen(CropCanvas.class);
        Phone.keys(-5);
        // After fire, a tap at the bottom-left commits: (20,20) keeps its green and the corner
        // (0,0) is cleared to 0.
        Phone.tap(5, 315);
        Phone.back();
        assertEquals(0xff00ff00, at(20, 20));
        assertEquals(0, at(0, 0));
    }

    @Test
    public void copyPixelsCursorStaysOnThePicture() throws Exception {
        Phone.picture(40, 40, 0xff0000ff, 0xff00ff00);
        Phone.filter(0, 4);
        Phone.screen(CropCanvas.class);
        // Eight held lefts and ups stop at the picture's top-left corner, so (5,5) is kept and
        // (11,11) is cleared.
        for (int i = 0; i < 8; i++) {
            Phone.held(-3);
            Phone.held(-1);
        }
        Phone.keys(-5, -6);
        Phone.back();
        assertEquals(0xff0000ff, at(5, 5));
        assertEquals(0, at(11, 11));
    }

    @Test
    public void randomPixelsMakeAPictureOfTheGivenSize() throws Exception {
        Phone.filter(0, 5);
        Phone.enter(0, "30");
        Phone.enter(1, "20");
        Phone.command("Ok");
        Phone.back();
        size(30, 20);
        int[] pixels = Phone.pixels(canvas.image);
        // pixels[0] >>> 24 is the alpha, which must be opaque, and two neighbouring pixels must
        // differ.
        assertEquals(255, pixels[0] >>> 24);
        assertNotEquals(pixels[0], pixels[1]);
    }

    @Test
    public void randomLinesMakeOneColourAColumn() throws Exception {
        Phone.filter(0, 6);
        Phone.enter(0, "30");
        Phone.enter(1, "20");
        Phone.command("Ok");
        Phone.back();
        size(30, 20);
        // A column keeps one colour from row 0 to row 19, while columns 3 and 4 differ.
        assertEquals(at(3, 0), at(3, 19));
        assertNotEquals(at(3, 0), at(4, 0));
    }

    @Test
    public void verticalWaveShiftsColumns() throws Exception {
        Phone.picture(40, 20, BLACK, WHITE);
        // Two * presses set the wave and the picture grows from 40x20 to 40x24. The shifted corner
        // (0,0) becomes transparent, and black starts at (0,2).
        onScreen(0, 7, WaveCanvas.class, 42, 42, -6);
        size(40, 24);
        assertEquals(0, at(0, 0));
        assertEquals(BLACK, at(0, 2));
    }

    @Test
    public void horizontalWaveShiftsRows() throws Exception {
        Phone.picture(40, 20, BLACK, WHITE);
        // Here the width grows to 44 instead. In row 9 the black/white boundary lies between
        // columns 19 and 21.
        onScreen(0, 8, WaveCanvas.class, 42, 42, -6);
        size(44, 20);
        assertEquals(0, at(0, 0));
        assertEquals(BLACK, at(2, 0));
        assertEquals(BLACK, at(19, 9));
        assertEquals(WHITE, at(21, 9));
    }

    @Test
    public void rotateByAngleTurnsThePictureInABiggerSquare() throws Exception {
        Phone.picture(30, 40, BLACK, WHITE);
        // The square's side is the diagonal of the 30x40 picture, sqrt(30*30 + 40*40) = 50. Its
        // corner stays transparent, while row 25 keeps black on the left and white on the right.
        onScreen(0, 9, RotateCanvas.class, 42, -6);
        size(50, 50);
        assertEquals(0, at(0, 0));
        assertEquals(BLACK, at(15, 25));
        assertEquals(WHITE, at(35, 25));
    }

    @Test
    public void roundCutKeepsTheCircleAroundTheCursor() throws Exception {
        Phone.picture(40, 40, 0xff0000ff, 0xff00ff00);
        // Cut at once with the left soft key, giving a 20x20 result. Its corner (0,0) is 0, with
        // blue at (1,9) and green at (18,9).
        onScreen(0, 10, CircleCanvas.class, -6);
        size(20, 20);
        assertEquals(0, at(0, 0));
        assertEquals(0xff0000ff, at(1, 9));
        assertEquals(0xff00ff00, at(18, 9));
    }

    @Test
    public void mirrorSidewaysDoublesTheWidth() throws Exception {
        Phone.picture(10, 10, BLACK, WHITE);
        // Runs without a screen and doubles the width to 20, the right half mirroring the left. So
        // (9,0) and (10,0) are both white and (19,0) is black.
        Phone.filter(1, 0);
        size(20, 10);
        assertEquals(BLACK, at(0, 0));
        assertEquals(WHITE, at(9, 0));
        assertEquals(WHITE, at(10, 0));
        assertEquals(BLACK, at(19, 0));
    }

    @Test
    public void mirrorDownwardsDoublesTheHeight() throws Exception {
        // Width 2 and six pixels give the rows black, white, grey. Doubled downwards they become
        // black, white, grey, grey, white, black.
        Phone.picture(2, BLACK, BLACK, WHITE, WHITE, 0xff808080, 0xff808080);
        Phone.filter(1, 1);
        size(2, 6);
        assertEquals(BLACK, at(0, 0));
        assertEquals(0xff808080, at(0, 2));
        assertEquals(0xff808080, at(0, 3));
        assertEquals(BLACK, at(0, 5));
    }

    @Test
    public void edgeFadeGrowsWithPoundAndFollowsTheTouchSlider() throws Exception {
        Phone.picture(40, 40, BLACK, BLACK);
        // # widens the fade: alpha is 0 at the left edge, 85 (a third of 255) at column 2 and 255
        // in the middle.
        onScreen(1, 2, FadeCanvas.class, 35, -6);
        assertEquals(0, at(0, 20) >>> 24);
        assertEquals(85, at(2, 20) >>> 24);
        assertEquals(255, at(20, 20) >>> 24);
        Phone.picture(40, 40, BLACK, BLACK);
        Phone.filter(1, 2);
        Phone.screen(FadeCanvas.class);
        // A tap at (236,151) on the right-hand slider, then a tap on the bottom-left to confirm,
        // set column 5 to alpha 127, about half.
        Phone.tap(236, 151);
        Phone.tap(5, 315);
        Phone.back();
        assertEquals(127, at(5, 20) >>> 24);
    }

    @Test
    public void reflectionAddsAFadingMirrorBelow() throws Exception {
        Phone.picture(2, BLACK, BLACK, WHITE, WHITE);
        // Two rows grow to five: row 3 holds mirrored white and row 4 is fully transparent.
        onScreen(1, 3, ReflectionCanvas.class, -6);
        size(2, 5);
        assertEquals(WHITE, at(0, 3));
        assertEquals(0, at(0, 4));
    }

    @Test
    public void transparencyFadesFromEachSideCornersCentreAndNoise() throws Exception {
        // Slots 0 and 1 are sampled down column 5, slots 2 and 3 along row 5. The values fit alpha
        // = i * 255 / 20 and (20 - i) * 255 / 20 with integer division: at i = 19 these give 4845
        // / 20 = 242 and 255 / 20 = 12.
        int[][] expected = {{0, 242}, {255, 12}, {0, 242}, {255, 12}};
        for (int slot = 0; slot < 4; slot++) {
            Phone.picture(20, 20, BLACK, BLACK);
            Phone.filter(2, slot);
            int[] first = slot < 2 ? new int[]{5, 0} : new int[]{0, 5};
            int[] last = slot < 2 ? new int[]{5, 19} : new int[]{19, 5};
            assertEquals(expected[slot][0], at(first[0], first[1]) >>> 24);
            assertEquals(expected[slot][1], at(last[0], last[1]) >>> 24);
        }
        Phone.picture(20, 20, BLACK, BLACK);
        // Slot 4 clears the corners and keeps the centre opaque; slot 5 does the reverse.
        Phone.filter(2, 4);
        assertEquals(0, at(0, 0) >>> 24);
        assertEquals(255, at(10, 10) >>> 24);
        Phone.picture(20, 20, BLACK, BLACK);
        Phone.filter(2, 5);
        assertEquals(255, at(0, 0) >>> 24);
        assertEquals(0, at(10, 10) >>> 24);
        Phone.picture(20, 20, BLACK, BLACK);
        Phone.filter(2, 6);
        java.util.Set<Integer> alphas = new java.util.HashSet<>();
        for (int pixel : Phone.pixels(canvas.image)) {
            alphas.add(pixel >>> 24);
        }
        // Noise must give more than ten distinct alpha values over the 400 pixels.
        assertTrue(alphas.size() > 10);
    }

    @Test
    public void channelsKeepRedGreenOrBlue() throws Exception {
        // From 0x102030, each slot keeps only red 0x10, green 0x20 or blue 0x30.
        int[] expected = {0xff100000, 0xff002000, 0xff000030};
        for (int slot = 0; slot < 3; slot++) {
            Phone.picture(10, 10, 0xff102030, 0xff102030);
            Phone.filter(3, slot);
            assertEquals(expected[slot], at(5, 5));
        }
    }

    @Test
    public void shearShiftsColumnsDownOrRowsSideways() throws Exception {
        Phone.picture(20, 10, BLACK, WHITE);
        // 1 (49) sets the shear. Columns move down and the height becomes 15; column 19 is empty
        // at row 0 and white from row 4. The sideways slot widens the picture to 25 and moves the
        // bottom row right.
        onScreen(4, 0, ImageTransformCanvas.class, 49, -6);
        size(20, 15);
        assertEquals(BLACK, at(0, 0));
        assertEquals(0, at(19, 0));
        assertEquals(WHITE, at(19, 4));
        Phone.picture(20, 10, BLACK, WHITE);
        onScreen(4, 1, ImageTransformCanvas.class, 49, -6);
        size(25, 10);
        assertEquals(BLACK, at(0, 0));
        assertEquals(0, at(0, 9));
        assertEquals(BLACK, at(4, 9));
    }

    @Test
    public void trapezoidNarrowsTheTopOrTheBottom() throws Exception {
        Phone.picture(20, 10, BLACK, WHITE);
        // Slot 2 narrows the top: row 0 is transparent at columns 0 and 1, while row 9 is black
        // from column 0. Slot 3 narrows the bottom instead.
        onScreen(4, 2, ImageScaleCanvas.class, 42, 42, -6);
        assertEquals(0, at(0, 0));
        assertEquals(0, at(1, 0));
        assertEquals(BLACK, at(0, 9));
        Phone.picture(20, 10, BLACK, WHITE);
        onScreen(4, 3, ImageScaleCanvas.class, 42, 42, -6);
        assertEquals(BLACK, at(0, 0));
        assertEquals(0, at(0, 9));
        assertEquals(BLACK, at(1, 9));
    }

    @Test
    public void bulgeAndPinchSideways() throws Exception {
        Phone.picture(20, 10, BLACK, WHITE);
        // Two * presses pinch without changing the size, clearing row 5 up to column 1. Two #
        // presses bulge the width to 24.
        onScreen(4, 4, WarpPreviewCanvas.class, 42, 42, -6);
        size(20, 10);
        assertEquals(0, at(0, 5));
        assertEquals(0, at(1, 5));
        assertEquals(BLACK, at(2, 5));
        Phone.picture(20, 10, BLACK, WHITE);
        onScreen(4, 4, WarpPreviewCanvas.class, 35, 35, -6);
        size(24, 10);
    }

    @Test
    public void bulgeAndPinchUpAndDown() throws Exception {
        Phone.picture(20, 10, BLACK, WHITE);
        // The up-and-down slot moves rows: pinching clears (10,0), and bulging makes the picture
        // 20x14.
        onScreen(4, 5, WarpPreviewCanvas.class, 42, 42, -6);
        size(20, 10);
        assertEquals(0, at(10, 0));
        assertEquals(BLACK, at(9, 2));
        Phone.picture(20, 10, BLACK, WHITE);
        onScreen(4, 5, WarpPreviewCanvas.class, 35, 35, -6);
        size(20, 14);
    }

    @Test
    public void linearGradientRunsFromForegroundToBackground() throws Exception {
        Phone.picture(100, 100, 0xff0000ff, 0xff0000ff);
        // Fire, two rights, fire: rows 50 to 59 get a gradient from near-white 0xf2 at the left to
        // near-black 0x0c at the right, while rows 49 and 60 stay blue.
        onScreen(5, 0, DrawCanvas.class, -5, -3, -3, -5);
        assertEquals(0xfff2f2f2, at(10, 50));
        assertEquals(0xff0c0c0c, at(90, 59));
        assertEquals(0xff0000ff, at(10, 49));
        assertEquals(0xff0000ff, at(10, 60));
        // dragged upwards: from the foreground at the start to the background at the end
        Phone.picture(100, 100, 0xff0000ff, 0xff0000ff);
        onScreen(5, 0, DrawCanvas.class, -5, -1, -1, -1, -1, -5);
        // After four ups, (60,45) near the start is 0x3f, black is reached by (60,40), and (50,50)
        // lies outside the fill.
        assertEquals(0xff3f3f3f, at(60, 45));
        assertEquals(0xff000000, at(60, 40));
        assertEquals(0xff0000ff, at(50, 50));
    }

    /** The gradient screen in its radial mode, which no menu item starts, over a blue picture. */
    private void radialFill() throws Exception {
        Phone.picture(100, 100, 0xff0000ff, 0xff0000ff);
        // The canvas in mode 2 is built and activated on the event thread through callSerially.
        Phone.display().callSerially(() -> new DrawCanvas(Phone.midlet, canvas, Phone.display(), 2).activate());
        Phone.screen(DrawCanvas.class);
    }

    @Test
    public void radialFillLiesInTheCircleOfTheDraggedLineAndOnThePicture() throws Exception {
        radialFill();
        // The circle of the line dragged by four rights ends between columns 79 and 81 on row 55,
        // grey 0x7f inside and blue outside.
        Phone.keys(-5, -4, -4, -4, -4, -5);
        Phone.back();
        assertEquals(0xff7f7f7f, at(79, 55));
        assertEquals(0xff0000ff, at(81, 55));
        radialFill();
        // Taps place the cursor at screen points before each fire. The fill stays on the picture:
        // grey 0x3f at (5,5), blue at (10,11).
        Phone.tap(60, 100);
        Phone.keys(-5);
        Phone.tap(80, 120);
        Phone.keys(-5);
        Phone.back();
        assertEquals(0xff3f3f3f, at(5, 5));
        assertEquals(0xff0000ff, at(10, 11));
    }

    @Test
    public void notDoneShowsItsInfoAlert() throws Exception {
        Phone.filter(5, 1);
        Alert tip = Phone.screen(Alert.class);
        assertEquals("Sorry, this feature not perfect, follow up version.", tip.getString());
        Phone.access().commandAction(Alert.DISMISS_COMMAND, tip);
        Phone.back();
    }
}
