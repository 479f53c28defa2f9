/*
 * Checks the effects of menu group 2 on small pictures: each test builds a picture with
 * Phone.picture, runs one slot of that menu and compares chosen pixels of the canvas image with
 * exact ARGB values. Most tests use the effect helper, which gives the two halves of a 10x10
 * picture different colours. Pixels in the column beside the middle then see the edge, while
 * pixels further in see one colour only.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class EffectsTest {

    private PhotoCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start();
    }

    /** Runs Effects slot {@code slot} on a 10x10 picture, halves of two colours. */
    private void effect(int slot, int left, int right) throws Exception {
        Phone.picture(10, 10, left, right);
        Phone.menu(2, slot);
    }

    private int at(int x, int y) {
        return Phone.pixel(canvas.image, x, y);
    }

    @Test
    public void invert() throws Exception {
        effect(0, 0xff102030, 0x80102030);
        // Each colour channel becomes 255 minus itself: 0x10 becomes 0xef, 0x20 becomes 0xdf and
        // 0x30 becomes 0xcf. Alpha is kept, including 0x80 on the right half.
        assertEquals(0xffefdfcf, at(0, 0));
        assertEquals(0x80efdfcf, at(9, 9));
    }

    @Test
    public void grey() throws Exception {
        effect(1, 0xff102030, 0xff102030);
        // 0x1d is 29, below the plain mean 32 of 16, 32 and 48, so the three channels are not
        // weighted equally.
        assertEquals(0xff1d1d1d, at(0, 0));
    }

    @Test
    public void neonKeepsTheEdges() throws Exception {
        effect(2, 0xff000000, 0xff646464);
        assertEquals(0xff646464, at(4, 3));
        assertEquals(0xff000000, at(1, 3));
        effect(2, 0xffffffff, 0xffffffff);
        assertEquals(0xffffffff, at(0, 9));
    }

    @Test
    public void chalkDarkensTheEdges() throws Exception {
        effect(3, 0xff000000, 0xff646464);
        // At these points chalk gives 255 minus the neon value. That is 255 - 100 = 155 (0x9b) on
        // the edge, 255 where neon keeps black, and black where flat white stays white under neon.
        assertEquals(0xff9b9b9b, at(4, 3));
        assertEquals(0xffffffff, at(1, 3));
        effect(3, 0xffffffff, 0xffffffff);
        assertEquals(0xff000000, at(0, 9));
    }

    @Test
    public void smoothAveragesTheNeighbours() throws Exception {
        effect(4, 0xff000000, 0xff646464);
        // 0x19 is 25, a quarter of the grey 100, in the column beside the middle. Pixels away from
        // the edge, corners included, keep their colour.
        assertEquals(0xff191919, at(4, 3));
        assertEquals(0xff646464, at(7, 3));
        assertEquals(0xff000000, at(0, 0));
        assertEquals(0xff646464, at(9, 9));
    }

    @Test
    public void sharpenBrightensTheLighterSideOfAnEdge() throws Exception {
        effect(5, 0xff808080, 0xff101010);
        assertEquals(0xffb0b0b0, at(4, 3));
        assertEquals(0xff808080, at(3, 3));
        assertEquals(0xff101010, at(9, 3));
    }

    @Test
    public void brightness() throws Exception {
        effect(6, 0xff102030, 0xfffa2030);
        // Adds 10 to each channel and clamps: 0x10 becomes 0x1a, while 0xfa (250) would reach 260
        // and stops at 0xff.
        assertEquals(0xff1a2a3a, at(0, 0));
        assertEquals(0xffff2a30, at(9, 0));
    }

    @Test
    public void shadow() throws Exception {
        effect(7, 0xff102030, 0xff052030);
        // Subtracts 10 and clamps at zero: 0x10 becomes 0x06, and 0x05 becomes 0x00.
        assertEquals(0xff061626, at(0, 0));
        assertEquals(0xff001626, at(9, 0));
    }

    @Test
    public void relief() throws Exception {
        effect(8, 0xff000000, 0xff646464);
        assertEquals(0xff1b1b1b, at(4, 3));
        assertEquals(0xff7f7f7f, at(2, 3));
        assertEquals(0xff7f7f7f, at(0, 3));
        assertEquals(0xff888888, at(9, 3));
        effect(8, 0xffffffff, 0xff000000);
        assertEquals(0xffffffff, at(4, 3));
    }

    @Test
    public void blackAndWhite() throws Exception {
        effect(9, 0xff102030, 0xffa0b0c0);
        assertEquals(0xff000000, at(0, 0));
        assertEquals(0xffffffff, at(9, 0));
    }

    @Test
    public void mosaicRepeatsOnePixelABlock() throws Exception {
        int[] argb = new int[100];
        for (int i = 0; i < 100; i++) {
            // Row i / 10 goes into green and column i % 10 into blue, each in steps of 20, so
            // every pixel has its own colour.
            argb[i] = 0xff000000 | (i / 10 * 20) << 8 | i % 10 * 20;
        }
        Phone.picture(10, argb);
        Phone.menu(2, 10);
        // Blocks are 5x5 and repeat their top-left pixel. (7,8) falls in the block from (5,5),
        // whose green and blue are 5 * 20 = 100 = 0x64. (4,3) takes (0,0), which is black.
        assertEquals(0xff000000, at(4, 3));
        assertEquals(0xff006464, at(7, 8));
    }
}
