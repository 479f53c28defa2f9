/*
 * getImage returns null for every index passed to it, whatever its value.
 */
import javax.microedition.lcdui.Image;

public class ImageStore {

    public Image getImage(int index) {
        return null;
    }
}
