/*
 * Runs each slot of main menu entry 3: brush opacity through a form, then three colours through
 * ColorPickerCanvas driven by key codes. Results are read from canvas fields, screenshots and the
 * MenuColor record store.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest {

    private PhotoCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start();
    }

    @Test
    public void brushOpacitySetsTheStrengthOfTheDrawingTools() throws Exception {
        Phone.menu(3, 0);
        Phone.enter(0, "7");
        Phone.command("确定");
        Phone.back();
        Phone.picture(40, 40, 0xff000000, 0xff000000);
        Phone.menu(1, 1);
        Phone.screen(ImageEditCanvas.class);
        Phone.keys(-6);
        Phone.back();
        // With opacity 7, the slot-1 tool's white over the black picture comes out as 0x77 in each
        // channel.
        assertEquals(0xff777777, Phone.pixel(canvas.image, 20, 20));
    }

    @Test
    public void brushOpacityCancelKeepsTheStrength() throws Exception {
        Phone.menu(3, 0);
        Phone.enter(0, "7");
        Phone.command("取消");
        Phone.back();
        // The entered 7 is dropped, so the strength stays at full.
        assertEquals(255, canvas.threshold);
    }

    @Test
    public void backgroundColourFillsTheScreenAroundThePicture() throws Exception {
        Phone.menu(3, 1);
        Phone.screen(ColorPickerCanvas.class);
        Phone.keys(-2, -2, -2, -4, -2, -4, -1, -6);
        Phone.back();
        // Point (5, 5) lies outside the picture, so it shows the background colour picked by those
        // keys.
        assertEquals(0x0301ff, Phone.shot(5, 5));
    }

    @Test
    public void foregroundColourIsTheOneNewPicturesAreFilledWith() throws Exception {
        Phone.menu(3, 2);
        Phone.screen(ColorPickerCanvas.class);
        Phone.keys(-4, -1, -7);
        Phone.back();
        Phone.menu(3, 2);
        Phone.screen(ColorPickerCanvas.class);
        Phone.keys(-4, -1, -1, -4, -1, -6);
        Phone.back();
        assertEquals(0xfffdfe, Phone.shot(222, 18));
    }

    @Test
    public void menuColourPaintsTheMenuAndIsKeptInTheRecordStore() throws Exception {
        Phone.menu(3, 3);
        Phone.screen(ColorPickerCanvas.class);
        Phone.keys(-2, -3, -1, -6);
        Phone.back();
        assertEquals(1, canvas.panelRed);
        assertEquals(59, canvas.panelAlpha);
        RecordStore colours = RecordStore.openRecordStore("MenuColor", false);
        // Records 1, 2 and 4 hold channel values as decimal text: record 1 matches panelRed and
        // record 4 matches panelAlpha.
        assertEquals("1", new String(colours.getRecord(1)));
        assertEquals("80", new String(colours.getRecord(2)));
        assertEquals("59", new String(colours.getRecord(4)));
        colours.closeRecordStore();
        Phone.menu(3, 3);
        Phone.screen(ColorPickerCanvas.class);
        Phone.keys(-2, -6);
        Phone.back();
        colours = RecordStore.openRecordStore("MenuColor", false);
        // A second pick changes record 1, so the stored colour follows the latest choice.
        assertEquals("2", new String(colours.getRecord(1)));
        colours.closeRecordStore();
    }
}
