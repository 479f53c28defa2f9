/*
 * Covers the file menu: opening a picture from the card through the file list, refusing a file
 * that isn't an image, making a new picture from a width/height form, saving to the current path
 * or to a typed name, and the properties panel. Saves are checked by reading the PNG back with
 * ImageIO and comparing every ARGB value, so alpha must survive the round trip. The forms show
 * labels in several languages, and each test presses the label its form shows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class FileTest {

    private PhotoCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start();
    }

    private static int[] saved(File file) throws Exception {
        // Waits for the save alert and a non-empty file, then reads the PNG back as row-major ARGB
        // so callers can compare it with the pixels they set.
        Phone.waitUntil(() -> Phone.current() instanceof Alert && file.length() > 0);
        // the user who saved can save over it again
        assertTrue(Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE));
        BufferedImage png = ImageIO.read(file);
        return png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
    }

    @Test
    public void openListsRootsEntersFoldersGoesBackAndOpensAPicture() throws Exception {
        // The picture is reached through the root e:/, and its name then appears in that root's
        // list.
        File file = Phone.cardPicture("open.png", 30, 20, 0x112233);
        Phone.menu(0, 0);
        Phone.choose("e:/");
        Phone.waitUntil(() -> Phone.indexOf((List) Phone.current(), "open.png") >= 0);
        // The cancel command (Отмена) inside a folder returns to the list of roots.
        Phone.command("Отмена");
        Phone.waitUntil(() -> Phone.indexOf((List) Phone.current(), "e:/") >= 0);
        Phone.choose("e:/");
        Phone.choose("open.png");
        Phone.waitUntil(() -> Phone.current() == canvas && canvas.image.getWidth() == 30);
        assertEquals(20, canvas.image.getHeight());
        assertEquals(0xff112233, Phone.pixel(canvas.image, 5, 5));
        // After opening, the canvas holds the file's URL and its byte size.
        assertEquals("file:///e:/open.png", canvas.filePath);
        assertEquals(file.length(), canvas.fileSize);
    }

    @Test
    public void aFileThatIsNotAPictureLeavesThePictureAndTheList() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(Phone.CARD, "notes.png"))) {
            // Text bytes stored under a .png name, so reading them as an image must fail.
            out.write("not a picture".getBytes("UTF-8"));
        }
        Image before = canvas.image;
        Phone.menu(0, 0);
        Phone.choose("e:/");
        Phone.choose("notes.png");
        Alert alert = Phone.screen(Alert.class);
        assertEquals("Can't open the picture!", alert.getString());
        Phone.display().callSerially(() -> Phone.access().commandAction(Alert.DISMISS_COMMAND, alert));
        Phone.screen(List.class);
        assertSame(before, canvas.image);
        // The two cancels leave the folder and then the root list before the test returns to the
        // canvas.
        Phone.command("Отмена");
        Phone.command("Отмена");
        Phone.back();
    }

    @Test
    public void newMakesAPictureOfTheForegroundColour() throws Exception {
        Phone.menu(0, 1);
        Phone.enter(0, "30");
        Phone.enter(1, "20");
        Phone.command("Ok");
        Phone.back();
        assertEquals(30, canvas.image.getWidth());
        assertEquals(20, canvas.image.getHeight());
        // The far corner (29,19) is white, the foreground colour after start.
        assertEquals(0xffffffff, Phone.pixel(canvas.image, 29, 19));
    }

    @Test
    public void newWithAnEmptyOrZeroSizeKeepsTheFormAndCancelKeepsThePicture() throws Exception {
        Image before = canvas.image;
        Phone.menu(0, 1);
        // An empty width and then a width of 0 are both refused: the form stays current and the
        // picture keeps its identity.
        Phone.enter(0, "");
        Phone.command("Ok");
        Phone.enter(0, "0");
        Phone.command("Ok");
        assertTrue(Phone.current() instanceof Form);
        assertSame(before, canvas.image);
        Phone.command("Cancel");
        Phone.back();
        assertSame(before, canvas.image);
    }

    @Test
    public void saveWritesThePictureAsPngToItsPath() throws Exception {
        // Six pixels at width 3 make a 3x2 picture that holds partial (0x80) and zero alpha, which
        // the PNG must keep exactly.
        int[] pixels = {0xff102030, 0x80405060, 0xff708090, 0xffa0b0c0, 0x00000000, 0xffffffff};
        Phone.picture(3, pixels);
        File file = new File(Phone.CARD, "wapmy.png");
        // Deleted first so the length wait in saved() sees only this save. wapmy.png is the path
        // the start picture carries, as the properties panel shows.
        file.delete();
        Phone.menu(0, 2);
        assertArrayEquals(pixels, saved(file));
    }

    @Test
    public void saveAsWritesNamePngOnTheCard() throws Exception {
        int[] pixels = {0xff102030, 0xff405060, 0xff708090, 0xffa0b0c0, 0xffd0e0f0, 0xff000000};
        Phone.picture(2, pixels);
        Phone.menu(0, 3);
        Phone.enter(0, "named");
        // The confirm label here is 确定, and the typed name gets .png added on the card.
        Phone.command("确定");
        assertArrayEquals(pixels, saved(new File(Phone.CARD, "named.png")));
    }

    @Test
    public void saveAsCancelReturnsWithoutWriting() throws Exception {
        Phone.menu(0, 3);
        Phone.enter(0, "unsaved");
        Phone.command("取消");
        Phone.back();
        assertTrue(!new File(Phone.CARD, "unsaved.png").exists());
    }

    @Test
    public void propertiesPanelShowsThePathAndTheLeftSoftKeyClosesIt() throws Exception {
        // Screen pixel (170,200) lies on the picture before the panel opens.
        int picture = Phone.pixel(Phone.screenshot(), 170, 200);
        Phone.menu(0, 4);
        Image panel = Phone.screenshot();
        // The panel dims what lies behind it to about 105/255 of each channel, within 1. For
        // example, a blue of 200 would read 82.
        assertEquals((picture & 0xff) * 105 / 255, Phone.pixel(panel, 170, 200) & 0xff, 1);
        // the path after the scheme, in white where the panel draws it: compared with the same text drawn alone
        Image path = Image.createImage(240, 320);
        Graphics g = path.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("e:/wapmy.png", 34, 70, Graphics.TOP | Graphics.LEFT);
        // A pixel equal to -1 is opaque white. The loop requires the panel to be white exactly
        // where the reference text is, over columns 31 to 209 and the font's height from row 70.
        for (int y = 70; y < 70 + g.getFont().getHeight(); y++) {
            for (int x = 31; x < 210; x++) {
                assertEquals(x + "," + y, Phone.pixel(path, x, y) == -1, Phone.pixel(panel, x, y) == -1);
            }
        }
        // The left soft key (-6) closes the panel, and the picture pixel returns unchanged.
        Phone.keys(-6);
        assertEquals(picture, Phone.pixel(Phone.screenshot(), 170, 200));
    }
}
