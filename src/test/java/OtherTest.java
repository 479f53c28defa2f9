/*
 * Drives main menu entries 4 and 5 through the emulated phone and checks what reaches the host.
 * HOST_CALLS is cleared before each test, so each test sees only its own calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.junit.Test;

public class OtherTest {

    private PhotoCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start();
        Phone.HOST_CALLS.clear();
    }

    @Test
    public void aboutShowsTheAlertWithTheLogo() throws Exception {
        Phone.menu(4, 0);
        Alert about = Phone.screen(Alert.class);
        assertEquals("About", about.getTitle());
        assertEquals(60, about.getImage().getWidth());
        // Dismissing the alert is needed for the canvas to return, and back waits for that so the
        // next test starts on it.
        Phone.access().commandAction(Alert.DISMISS_COMMAND, about);
        Phone.back();
    }

    @Test
    public void websiteAsksTheDeviceToOpenTheSite() throws Exception {
        Phone.menu(4, 1);
        assertEquals("[platformRequest http://mobile-editor.example]", Phone.HOST_CALLS.toString());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        MIDletContext running = MIDletBridge.getMIDletContext();
        Phone.menu(5, 0);
        assertTrue(Phone.HOST_CALLS.contains("notifyDestroyed"));
        assertNull(MIDletBridge.getCurrentMIDlet());
        // Putting the saved context back makes getCurrentMIDlet answer again, which Phone.start
        // and Phone.canvas need in later tests.
        MIDletBridge.registerMIDletContext(running);
    }
}
