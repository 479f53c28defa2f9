/*
 * Collects a new width and height on a form and, on Ok, replaces the document image with a new one
 * of that size; Cancel returns to the document unchanged. The constructor builds the form and
 * registers this object as its listener, and showForm puts the form on screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class SizeFormListener implements CommandListener {
    private TextField widthField;
    private TextField lengthField;
    private Display display;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Used only to prefill the text fields.
     */
    private int width;
    private int length;
    private PhotoCanvas document;
    private Form form;
    private final Mobil_Photoshop app;

    public final void showForm() {
        this.display.setCurrent(this.form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            // Both strings are parsed before any state changes, an empty one as 0, and the form
            // stays until both sizes make a picture. The size is stored through the PhotoCanvas
            // static setters, then the app creates a new image of that size, passing the
            // document's accent colour packed into one int.
            int newWidth = Mobil_Photoshop.parseSize(this.widthField);
            int newLength = Mobil_Photoshop.parseSize(this.lengthField);
            if (newWidth <= 0 || newLength <= 0) {
                return;
            }
            PhotoCanvas.setImageWidth(this.document, newWidth);
            PhotoCanvas.setImageHeight(this.document, newLength);
            document.image = app.newImage(newWidth, newLength, Mobil_Photoshop.packRgb(document.accentRed, document.accentGreen, document.accentBlue));
            document.repaint();
            this.display.setCurrent(this.document);
        } else if (command == this.cancelCommand) {
            this.display.setCurrent(this.document);
        }

    }

    SizeFormListener(Mobil_Photoshop app, PhotoCanvas photoCanvas, int initialWidth, int initialLength, Display targetDisplay) {
        this.app = app;
        form = null;
        display = targetDisplay;
        document = photoCanvas;
        width = initialWidth;
        length = initialLength;
        // NUMERIC with a maximum size of 3 limits each entry to three digits, so values up to 999.
        widthField = new TextField("Enter a new width (pixels):", Integer.toString(this.width), 3, TextField.NUMERIC);
        lengthField = new TextField("Enter a new length (pixels):", Integer.toString(this.length), 3, TextField.NUMERIC);
        okCommand = new Command("Ok", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.STOP, 1);
        form = new Form("New size of the set!");
        form.append(widthField);
        form.append(lengthField);
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        // Registered after both commands are added, so this listener receives Ok and Cancel.
        form.setCommandListener(this);
    }
}
