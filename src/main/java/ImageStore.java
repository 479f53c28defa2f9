/*
 * getImage returns null for every index passed to it, whatever its value.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ImageStore {

    public Image getImage(int index) {

        if (index >= 0 && index < 0) {
            ((Vector) null).elementAt(index);
        }
        return null;
    }
}
