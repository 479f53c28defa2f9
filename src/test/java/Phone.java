import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Runs the MIDlet in MicroEmulator headless, once per test run, and hands it keys, taps and
 * commands the way the device does: through the emulator's display, on its event thread.
 */
final class Phone {

    static final File HOME = new File(System.getProperty("java.io.tmpdir"), "photoshop-test-" + System.nanoTime());
    static final File CARD = new File(HOME, ".microemulator/filesystem/e:");
    static final java.util.List<String> HOST_CALLS = new java.util.Vector<>();
    static Mobil_Photoshop midlet;

    private Phone() {
    }

    /** Starts the MIDlet (once) and gives each test a new canvas, as a restart of the app does. */
    static synchronized PhotoCanvas start() throws Exception {
        if (midlet == null) {
            CARD.mkdirs();
            System.setProperty("user.home", HOME.getPath());
            System.setProperty("java.awt.headless", "true");
            new Thread(() -> org.microemu.app.Headless.main(new String[]{"--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "--resizableDevice", "240", "320", "Mobil_Photoshop"})).start();
            waitUntil(() -> MIDletBridge.getCurrentMIDlet() != null && canvas() != null && display().getCurrent() == canvas());
            midlet = (Mobil_Photoshop) MIDletBridge.getCurrentMIDlet();
            MicroEmulator host = MIDletBridge.getMicroEmulator();
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[]{MicroEmulator.class}, (proxy, method, args) -> {
                    // the device's browser and the end of the MIDlet are noted, not carried out
                    if (method.getName().equals("destroyMIDletContext")) {
                        return null;
                    }
                    if (method.getName().equals("platformRequest") || method.getName().equals("notifyDestroyed")) {
                        HOST_CALLS.add(method.getName() + (method.getName().equals("platformRequest") ? " " + args[0] : ""));
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                    return method.invoke(host, args);
                }));
        } else {
            PhotoCanvas old = canvas();
            MIDletBridge.getMIDletAccess().startApp();
            waitUntil(() -> canvas() != old && display().getCurrent() == canvas());
        }
        idle();
        return canvas();
    }

    static PhotoCanvas canvas() {
        return Mobil_Photoshop.getCanvas((Mobil_Photoshop) MIDletBridge.getCurrentMIDlet());
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Display display() {
        return access().getDisplay();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until the emulator's event thread has handled everything queued before. */
    static void idle() throws InterruptedException {
        final Object done = new Object();
        final boolean[] ran = {false};
        display().callSerially(() -> {
            synchronized (done) {
                ran[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the screen is " + current());
            }
            Thread.sleep(20);
        }
    }

    /** Waits for a screen of the given class to be shown and returns it. */
    static <T> T screen(Class<T> type) throws Exception {
        waitUntil(() -> type.isInstance(current()));
        idle();
        return type.cast(current());
    }

    static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            access().keyPressed(code);
            access().keyReleased(code);
            idle();
        }
    }

    /** Waits for the canvas to come back after a screen ends. */
    static void back() throws Exception {
        waitUntil(() -> current() == canvas());
        idle();
    }

    static void held(int code) throws InterruptedException {
        access().keyRepeated(code);
        idle();
    }

    static void tap(int x, int y) throws InterruptedException {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        idle();
    }

    /** Opens slot {@code slot} of main menu entry {@code entry} and runs it. */
    static void menu(int entry, int slot) throws InterruptedException {
        keys(48);
        for (int i = 0; i < entry; i++) {
            keys(-2);
        }
        keys(-4);
        for (int i = 0; i < slot; i++) {
            keys(-2);
        }
        keys(-5);
    }

    /** Opens slot {@code slot} of filter menu entry {@code entry} and runs it. */
    static void filter(int entry, int slot) throws InterruptedException {
        keys(-7);
        for (int i = 0; i < entry; i++) {
            keys(-2);
        }
        keys(-3);
        for (int i = 0; i < slot; i++) {
            keys(-2);
        }
        keys(-5);
    }

    /** Runs the command with this label on the current screen as the host's soft keys do, on the caller's thread. */
    static void command(String label) throws Exception {
        waitUntil(() -> find(label) != null);
        access().commandAction(find(label), current());
        idle();
    }

    private static Command find(String label) throws Exception {
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object each : (Vector) commands.invoke(current())) {
            if (((Command) each).getLabel().equals(label)) {
                return (Command) each;
            }
        }
        return null;
    }

    /** Types into item {@code item} of the current form, a text field or a gauge. */
    static void enter(int item, String value) throws Exception {
        Form form = screen(Form.class);
        display().callSerially(() -> {
            if (form.get(item) instanceof Gauge) {
                ((Gauge) form.get(item)).setValue(Integer.parseInt(value));
            } else {
                ((TextField) form.get(item)).setString(value);
            }
        });
        idle();
    }

    /** Picks the entry with this text in the current list, as fire on it does. */
    static void choose(String entry) throws Exception {
        waitUntil(() -> current() instanceof List && indexOf((List) current(), entry) >= 0);
        List list = (List) current();
        display().callSerially(() -> list.setSelectedIndex(indexOf(list, entry), true));
        idle();
        access().commandAction(List.SELECT_COMMAND, list);
        idle();
    }

    static int indexOf(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                return i;
            }
        }
        return -1;
    }

    /** Gives the canvas a picture of the given size, the left half one colour, the right another. */
    static Image picture(int width, int height, int left, int right) throws Exception {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = i % width < width / 2 ? left : right;
        }
        return picture(width, argb);
    }

    /** Gives the canvas a picture with these pixels, row by row. */
    static Image picture(int width, int... argb) throws Exception {
        Image image = Image.createRGBImage(argb, width, argb.length / width, true);
        display().callSerially(() -> canvas().image = image);
        idle();
        return image;
    }

    /** What the current canvas shows, painted on the event thread. */
    static Image screenshot() throws InterruptedException {
        Image shot = Image.createImage(240, 320);
        display().callSerially(() -> access().paint(shot.getGraphics()));
        idle();
        return shot;
    }

    /** The colour the screen shows at (x, y). */
    static int shot(int x, int y) throws Exception {
        return pixel(screenshot(), x, y) & 0xffffff;
    }

    /** Puts a one-colour PNG on the memory card. */
    static File cardPicture(String name, int width, int height, int rgb) throws Exception {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width * height; i++) {
            picture.setRGB(i % width, i / width, rgb);
        }
        File file = new File(CARD, name);
        javax.imageio.ImageIO.write(picture, "png", file);
        return file;
    }

    static int[] pixels(Image image) {
        int[] argb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return argb;
    }

    static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0];
    }
}
