import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class FileTest {

    private PhotoCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start();
    }

    private static File cardPicture(String name, int width, int height, int rgb) throws Exception {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width * height; i++) {
            picture.setRGB(i % width, i / width, rgb);
        }
        File file = new File(Phone.CARD, name);
        ImageIO.write(picture, "png", file);
        return file;
    }

    @Test
    public void openListsRootsEntersFoldersGoesBackAndOpensAPicture() throws Exception {
        File file = cardPicture("open.png", 30, 20, 0x112233);
        Phone.menu(0, 0);
        Phone.choose("e:/");
        Phone.waitUntil(() -> Phone.indexOf((List) Phone.current(), "open.png") >= 0);
        Phone.command("Отмена");
        Phone.waitUntil(() -> Phone.indexOf((List) Phone.current(), "e:/") >= 0);
        Phone.choose("e:/");
        Phone.choose("open.png");
        Phone.waitUntil(() -> Phone.current() == canvas && canvas.image.getWidth() == 30);
        assertEquals(20, canvas.image.getHeight());
        assertEquals(0xff112233, Phone.pixel(canvas.image, 5, 5));
        assertEquals("file:///e:/open.png", canvas.filePath);
        assertEquals(file.length(), canvas.fileSize);
    }
}
