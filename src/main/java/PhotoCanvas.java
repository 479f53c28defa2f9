/*
 * Serves as the editor's main screen: it draws the current picture, two colour swatches, two popup
 * menus and an optional touch arrow pad, and turns key and pointer input into edits. The input
 * handlers only change shared flags, indices, modes and pan offsets; paint redraws everything from
 * those fields and rebuilds the menu backgrounds on each call. Pointer taps on the pad are
 * forwarded as the key codes keyPressed handles. Simple pixel effects run here by reading the ARGB
 * array, rewriting it and replacing image, while other actions hand this canvas to separate
 * screens.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Other editor screens are constructed with this instance in keyPressed, and they can reach its
 * public fields and the static package-level helpers below.
 */
public final class PhotoCanvas
        extends Canvas {

    /**
     * The owning MIDlet: every screen switch fetches its Display through
     * Mobil_Photoshop.getDisplay, and images returned by its helpers are drawn as menu highlight
     * bars or replace image.
     */
    private final Mobil_Photoshop midlet;
    /**
     * image is the picture that every effect reads and replaces; effects never edit it in place
     * but build a new Image from a rewritten pixel array. gradientBar is the translucent strip
     * along the bottom. layerImage is an overlay whose presence switches key handling to mode 1.
     * cancelIcon and doneIcon are bottom-corner buttons.
     */
    public Image image,  gradientBar,  layerImage,  cancelIcon,  doneIcon;
    /**
     * frameImage is rebuilt on every paint while the file panel is open. The key bar, arrow and
     * fire images are loaded only on pointer devices, so each use of them sits behind
     * hasPointerEvents or inside pointerPressed.
     */
    private Image frameImage,  menuBackground,  moreIcon,  keyBar,  upArrow,  downArrow,  leftArrow,  rightArrow,  fireIcon;
    /**
     * Holds the most recent ImageEditCanvas started from the tools submenu; each start replaces
     * it.
     */
    public ImageEditCanvas subScreen;
    /**
     * Foreground (accent) and background colours as 0–255 components. paint fills the screen with
     * the background and draws both colours as overlapping swatches in the top-right corner, and
     * the settings submenu passes them to ColorPickerCanvas. threshold starts at 255 and is handed
     * to the brush-opacity form and the foreground picker.
     */
    public int accentRed,  accentGreen,  accentBlue,  backgroundRed,  backgroundGreen,  backgroundBlue,  threshold;
    /**
     * pixelScale is the shrink factor of the mosaic effect. alpha is the overlay and transparency
     * value that the layer keys keep within 0–255. imageWidth and imageHeight are the size passed
     * to the new-image form and are reached through the static helpers. layerX and layerY are the
     * overlay centre, and selectedIndex is the item shown in mode 2.
     */
    private int pixelScale,  alpha,  imageWidth,  imageHeight,  layerX,  layerY,  spareCounter,  selectedIndex;
    /**
     * Screen-state flags that paint reads and the input handlers change. Every handler that opens
     * menuOpen or filterMenuOpen first clears or checks the other, so at most one menu shows.
     * imageLargerThanScreen is recomputed only in paint and then gates panning, so the keys act on
     * the value from the last frame. hasPointerEvents caches the Canvas query.
     */
    private boolean menuOpen,  submenuOpen,  filterMenuOpen,  filterSubmenuOpen,  toolbarVisible,  imageLargerThanScreen,  filePanelOpen,  hasPointerEvents;
    /**
     * mode picks the keyPressed branch: 0 is normal viewing and menu navigation, 1 moves and fades
     * the overlay, and 2 steps through selectionHelper images. The four index fields are the
     * highlighted rows of the two menus and their submenus, and they return to 0 when a menu is
     * closed from the keypad. panX and panY are the screen point where an oversized image's centre
     * is drawn.
     */
    private int mode,  menuY,  menuIndex,  submenuIndex,  filterIndex,  filterSubmenuIndex,  panX,  panY;
    /**
     * Byte count that the file panel shows as KB with two truncated decimals; it stays 0 until
     * something assigns it.
     */
    public int fileSize;
    /**
     * filePath is the target handed to PngSaveTask by the plain save entry and the path printed in
     * the file panel.
     */
    public String filePath,  appName;
    /**
     * Text shown after the file-type caption in the file panel.
     */
    private String fileType;
    private Font menuFont;
    /**
     * Latest FileBrowser; each open request drops the old reference and creates and starts a new
     * one.
     */
    private FileBrowser worker;
    public int moveStep;
    /**
     * ARGB components of both menu backgrounds. The defaults give a dim green at alpha 60, and the
     * third colour picker edits them.
     */
    public int panelAlpha,  panelRed,  panelGreen,  panelBlue;
    /**
     * paint rebuilds these on every frame a menu is visible, and the main-menu reset nulls them.
     * The UP key in the main menu reads popupImage's height, so it relies on a paint having run
     * since the menu opened.
     */
    private Image popupImage,  submenuImage;
    /**
     * The six main-menu entries; their order in mainMenuItems is the menuIndex numbering.
     */
    private Layer fileMenu,  toolsMenu,  effectsMenu,  settingsMenu,  otherMenu,  exitMenu;
    private Layer instrumentList,  effectList,  transparencyList,  channelList,  levelList,  gradientList;
    /**
     * Indices 0–5 of this array are the menuIndex values. DOWN and UP wrap at 5, so the handlers
     * assume exactly six entries.
     */
    private Layer[] mainMenuItems;
    /**
     * Right-hand filter menu entries in filterIndex order; navigation wraps by filterList.length.
     */
    private Layer[] filterList;
    /**
     * Source of the images stepped through in mode 2; it starts null, and getImage is called on it
     * only in that mode.
     */
    private ImageStore selectionHelper;


    /**
     * Gives every field its start value, loads icons from the JAR and fills both menu trees with
     * labels. image has to load here, because imageWidth and imageHeight are read from it straight
     * after the try block.
     */
    public PhotoCanvas(Mobil_Photoshop aMidlet) {
        midlet = aMidlet;
        setFullScreenMode(true);
        image = null;
        gradientBar = null;
        layerImage = null;
        frameImage = null;
        menuBackground = null;
        cancelIcon = null;
        moreIcon = null;
        doneIcon = null;
        keyBar = null;
        upArrow = null;
        downArrow = null;
        leftArrow = null;
        rightArrow = null;
        fireIcon = null;
        accentRed = 255;
        accentGreen = 255;
        accentBlue = 255;
        backgroundRed = 0;
        backgroundGreen = 0;
        backgroundBlue = 0;
        pixelScale = 5;
        alpha = 255;
        subScreen = null;
        worker = null;
        mode = 0;
        threshold = 255;
        // The overlay starts at the screen centre, and paint draws layerImage centred on this
        // point.
        layerX = getWidth() / 2;
        layerY = getHeight() / 2;
        spareCounter = 0;
        selectedIndex = 0;
        selectionHelper = null;
        popupImage = null;
        submenuImage = null;
        menuOpen = false;
        submenuOpen = false;
        filterMenuOpen = false;
        filterSubmenuOpen = false;
        toolbarVisible = false;
        // The second argument numbers the entries 1–6. The last argument equals the number of
        // labels assigned to that entry further down (5 here: slots 0–4). The boolean is false
        // only for the exit entry, which FIRE handles without a submenu.
        fileMenu = new Layer("Файл", 1, true, 5);
        toolsMenu = new Layer("Инстр", 2, true, 12);
        effectsMenu = new Layer("Эффекты", 3, true, 11);
        settingsMenu = new Layer("Настройки", 4, true, 4);
        otherMenu = new Layer("Прочее", 5, true, 2);
        exitMenu = new Layer("Выход", 6, false, 1);
        // This order fixes what each menuIndex means in keyPressed's FIRE switch: 0 file, 1 tools,
        // 2 effects, 3 settings, 4 application, 5 exit.
        mainMenuItems = new Layer[]{fileMenu, toolsMenu, effectsMenu, settingsMenu, otherMenu, exitMenu};
        // Filter-menu entries. Unlike the main menu, their labels are written straight into the
        // public slots array rather than through setSlot; the last argument again matches the
        // number of labels written.
        instrumentList = new Layer("Инстр", 1, true, 11);
        effectList = new Layer("Эффекты", 2, true, 4);
        transparencyList = new Layer("Прозрачн", 3, true, 7);
        channelList = new Layer("Каналы", 4, true, 3);
        levelList = new Layer("Прочее", 5, true, 6);
        gradientList = new Layer("Градиент", 6, true, 2);
        filterList = new Layer[]{instrumentList, effectList, transparencyList, channelList, levelList, gradientList};
        menuIndex = 0;
        submenuIndex = 0;
        filterIndex = 0;
        filterSubmenuIndex = 0;
        panelAlpha = 60;
        panelRed = 0;
        panelGreen = 80;
        panelBlue = 0;
        filePanelOpen = false;
        imageLargerThanScreen = false;
        filePath = "file:///e:/wapmy.png";
        appName = "wapmy";
        fileType = "not yet perfect!";
        fileSize = 0;
        // Panning starts from the screen centre, the same point paint uses for images that fit.
        panX = getWidth() / 2;
        panY = getHeight() / 2;
        moveStep = 5;
        hasPointerEvents = false;
        // A failure loading any resource only vibrates for 100 ms. The loads after the failing one
        // in this block are skipped, so those images stay null.
        try {
            image = Image.createImage("/fish.jpg");
            menuBackground = Image.createImage("/menu.png");
            cancelIcon = Image.createImage("/cancle.png");
            moreIcon = Image.createImage("/more.png");
            doneIcon = Image.createImage("/done.png");
            // The pad images load only when the device reports pointer support, the same condition
            // paint checks before drawing them.
            if (hasPointerEvents()) {
                keyBar = Image.createImage("/key.png");
                upArrow = Image.createImage("/UpArrow.png");
                downArrow = Image.createImage("/DownArrow.png");
                leftArrow = Image.createImage("/LeftArrow.png");
                rightArrow = Image.createImage("/RightArrow.png");
                fireIcon = Image.createImage("/Fire.png");
            }
        } catch (Exception e) {
            Mobil_Photoshop.getDisplay(midlet).vibrate(100);
        }
        // Cached after the loads, so paint and pointer handling follow the same condition that
        // decided whether the pad images exist.
        hasPointerEvents = hasPointerEvents();
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        // A strip as wide as the screen and 20 pixels tall, black at alpha 100, which paint lays
        // along the bottom edge while the image fits.
        gradientBar = createColorImage(getWidth(), 20, 100, 0, 0, 0);
        menuY = getHeight() / 2 + 2;
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Labels are indexed by submenu position, and keyPressed's FIRE switch acts on
        // submenuIndex with the same numbering, so reordering labels here means reordering those
        // cases too.
        fileMenu.setSlot("Открыть", 0);
        fileMenu.setSlot("Новый", 1);
        fileMenu.setSlot("Сохранить", 2);
        fileMenu.setSlot("Сохранить как", 3);
        fileMenu.setSlot("Параметры", 4);
        toolsMenu.setSlot("Вырезать", 0);
        toolsMenu.setSlot("Круг", 1);
        toolsMenu.setSlot("Треугольник", 2);
        toolsMenu.setSlot("Дырка", 3);
        toolsMenu.setSlot("Сброс разм.", 4);
        toolsMenu.setSlot("Прозрачн", 5);
        toolsMenu.setSlot("По часов 90", 6);
        toolsMenu.setSlot("Вверх/вниз", 7);
        toolsMenu.setSlot("</>", 8);
        toolsMenu.setSlot("Прозрачн.", 9);
        toolsMenu.setSlot("Получить", 10);
        toolsMenu.setSlot("Получить", 11);
        effectsMenu.setSlot("Сепия", 0);
        effectsMenu.setSlot("Ч/б", 1);
        effectsMenu.setSlot("Неон", 2);
        effectsMenu.setSlot("Мел", 3);
        effectsMenu.setSlot("Смягчить", 4);
        effectsMenu.setSlot("Резкость", 5);
        effectsMenu.setSlot("Яркость", 6);
        effectsMenu.setSlot("Тень", 7);
        effectsMenu.setSlot("Рельеф", 8);
        effectsMenu.setSlot("Дерево", 9);
        effectsMenu.setSlot("Мазайк*", 10);
        settingsMenu.setSlot("Кисть", 0);
        settingsMenu.setSlot("Задний", 1);
        settingsMenu.setSlot("Передний", 2);
        settingsMenu.setSlot("Цвет", 3);
        otherMenu.setSlot("О проге", 0);
        otherMenu.setSlot("mobile-photo.example", 1);
        // The index of each label here is the filterSubmenuIndex value that the filter-menu FIRE
        // handler switches on.
        instrumentList.slots[0] = "Линия";
        instrumentList.slots[1] = "Треугол";
        instrumentList.slots[2] = "Текст";
        instrumentList.slots[3] = "Иконка";
        instrumentList.slots[4] = "Скопир. пикс.";
        instrumentList.slots[5] = "Случайн пикс.";
        instrumentList.slots[6] = "Случайн лин";
        instrumentList.slots[7] = "Вертик";
        instrumentList.slots[8] = "Уровень вертик";
        instrumentList.slots[9] = "Поворот";
        instrumentList.slots[10] = "Кругл вырез";
        effectList.slots[0] = "Вверхъ";
        effectList.slots[1] = "Внизъ";
        effectList.slots[2] = "Прозрачн";
        effectList.slots[3] = "Инверс";
        transparencyList.slots[0] = "Виртуал ^";
        transparencyList.slots[1] = "Виртуал v";
        transparencyList.slots[2] = "</>";
        transparencyList.slots[3] = "Реал слом";
        transparencyList.slots[4] = "Угол";
        transparencyList.slots[5] = "Инт";
        transparencyList.slots[6] = "Случ";
        channelList.slots[0] = "Крас";
        channelList.slots[1] = "Зелен";
        channelList.slots[2] = "Син";
        levelList.slots[0] = "Верт";
        levelList.slots[1] = "Уровень";
        levelList.slots[2] = "Выше";
        levelList.slots[3] = "Ниже";
        levelList.slots[4] = "Централ";
        levelList.slots[5] = "Середин";
        gradientList.slots[0] = "Линей";
        gradientList.slots[1] = "Не пашет";
    }

    /**
     * Static setter for the private width field. The canvas is passed in explicitly because the
     * method has no instance; the three helpers that follow work the same way.
     */
    static void setImageWidth(PhotoCanvas canvas, int width) {
        canvas.imageWidth = width;
    }

    static void setImageHeight(PhotoCanvas canvas, int height) {
        canvas.imageHeight = height;
    }

    static int getImageWidth(PhotoCanvas canvas) {
        return canvas.imageWidth;
    }

    static int getImageHeight(PhotoCanvas canvas) {
        return canvas.imageHeight;
    }

    /**
     * Sets the shared alpha that the mode-1 keys adjust and that the transparency form starts
     * from.
     */
    static void setAlpha(PhotoCanvas canvas, int alpha) {
        canvas.alpha = alpha;
    }

    /**
     * Sets the key-handling mode. paint sets mode back to 1 on every frame while layerImage is
     * non-null, so passing 0 only sticks once the overlay is cleared.
     */
    static void resetMode(PhotoCanvas canvas, int mode) {
        canvas.mode = mode;
    }

    /**
     * Builds a solid-colour ARGB image. Each component must be 0–255: the shifts place alpha in
     * bits 24–31, red in 16–23, green in 8–15 and blue in 0–7 and then add them, so a larger value
     * would spill into the neighbouring component.
     */
    public static Image createColorImage(int aWidth, int aHeight, int aAlpha, int aRed, int aGreen, int aBlue) {
        int[] pixels = new int[aWidth * aHeight];
        for (int i = 0; i < pixels.length; i++) {
            // Example: alpha 100, red 0, green 80, blue 0 gives (100<<24) + (80<<8) = 0x64005000.
            // Alpha 255 yields a negative int, which still carries the right bit pattern.
            pixels[i] = (aRed << 16) + (aGreen << 8) + aBlue + (aAlpha << 24);
        }
        return Image.createRGBImage(pixels, aWidth, aHeight, true);
    }

    /**
     * Returns a copy that keeps one colour channel (1 red, 2 green, 3 blue) plus alpha and zeroes
     * the other two. Any other channel value returns an unchanged copy.
     */
    private static Image extractChannel(Image image, int channel) {

        int[] pixels;
        int W = image.getWidth();
        int H = image.getHeight();
        pixels = new int[W * H];
        image.getRGB(pixels, 0, W, 0, 0, W, H);
        if (channel == 1) {
            for (int i = 0; i < pixels.length; i++) {
                // The signed shift sign-extends an opaque alpha to -1, but shifting back left by
                // 24 drops the extra bits: -1 << 24 is 0xFF000000, so the alpha byte comes back
                // exactly.
                int alpha = pixels[i] >> 24;

                // Red is masked to 0–255 and put back in its own position: 0xFF336699 becomes
                // 0xFF330000.
                pixels[i] = ((((pixels[i] >> 16) & 0xff)) << 16) + (alpha << 24);
            }
        } else if (channel == 2) {
            for (int i = 0; i < pixels.length; i++) {


                int alpha = pixels[i] >> 24;
                pixels[i] = ((((pixels[i] >> 8) & 0xff)) << 8) + (alpha << 24);
            }
        } else if (channel == 3) {
            for (int i = 0; i < pixels.length; i++) {

                int alpha = pixels[i] >> 24;
                pixels[i] = (pixels[i] & 0xff) + (alpha << 24);
            }
        }
        return Image.createRGBImage(pixels, W, H, true);
    }

    /**
     * Returns a copy with a random alpha for each pixel, capped by that pixel's own alpha; the
     * colour channels are kept.
     */
    private static Image addNoise(Image image) {
        int[] pixels;
        int W = image.getWidth();
        int H = image.getHeight();
        pixels = new int[W * H];
        image.getRGB(pixels, 0, W, 0, 0, W, H);
        Random rand = new Random();

        System.out.print(Math.abs(rand.nextInt() % 255));
        for (int i = 0; i < pixels.length; i++) {
            // The unsigned shift yields alpha as 0–255 here, unlike the signed shifts used
            // elsewhere.
            int alpha = (pixels[i] & 0xff000000) >>> 24;
            int red = (pixels[i] >> 16) & 0xff;
            int green = (pixels[i] >> 8) & 0xff;
            int blue = (pixels[i]) & 0xff;
            int temp;
            // nextInt() % 255 lies in -254..254. When its magnitude exceeds the pixel's alpha, the
            // original alpha is used instead, so a fully transparent pixel always gets 0.
            if (Math.abs(temp = rand.nextInt() % 255) > alpha) {
                temp = alpha;
            }
            pixels[i] = (red << 16) + (green << 8) + blue + (temp << 24);
        }
        return Image.createRGBImage(pixels, W, H, true);
    }

    /**
     * Makes image pure black and white by comparing each pixel's channel average with 128, keeps
     * alpha, replaces image and repaints.
     */
    private void binarize() {
        int[] pixels;
        int W = image.getWidth();
        int H = image.getHeight();
        pixels = new int[W * H];
        image.getRGB(pixels, 0, W, 0, 0, W, H);
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[i] >> 24;
            int r = (pixels[i] >> 16) & 0xff;
            int g = (pixels[i] >> 8) & 0xff;
            int b = pixels[i] & 0xff;
            // An integer average strictly above 128 gives white: (200,150,100) averages 150 and
            // turns white, while (129,128,128) averages 128 and turns black.
            if ((r + g + b) / 3 > 128) {
                pixels[i] = 0xffffff + (alpha << 24);
            } else {
                pixels[i] = 0 + (alpha << 24);
            }
        }
        image = Image.createRGBImage(pixels, W, H, true);
        repaint();
    }

    /**
     * Returns an image twice as wide: the left half is the source and the right half its
     * horizontal mirror.
     */
    private static Image mirrorX(Image a) {

        int[] pixels;
        int[] newArray;

        int W = a.getWidth();
        int H = a.getHeight();
        pixels = new int[W * H];
        newArray = new int[W * H * 2];


        a.getRGB(pixels, 0, W, 0, 0, W, H);



        for (int x = 0; x < W; x++) {
            for (int y = 0; y < H; y++) {

                // Multiplication binds tighter than the shift, so this is (y*W)<<1, which is y*2W,
                // the start of row y in the doubled-width array.
                newArray[(y * W << 1) + x] = pixels[y * W + x];
                // Column 2W-1-x mirrors column x. With W=3, source column 0 lands in columns 0 and
                // 5, and column 2 in columns 2 and 3.
                newArray[(y * W << 1) + (W * 2) - x - 1] = pixels[y * W + x];
            }
        }
        return Image.createRGBImage(newArray, W << 1, H, true);
    }

    /**
     * Returns an image twice as tall: the top half is the source and the bottom half its vertical
     * mirror.
     */
    private static Image mirrorY(Image a) {

        int[] pixels;
        int[] newArray;

        int W = a.getWidth();
        int H = a.getHeight();
        pixels = new int[W * H];
        newArray = new int[W * H * 2];


        a.getRGB(pixels, 0, W, 0, 0, W, H);



        for (int x = 0; x < W; x++) {
            for (int y = 0; y < H; y++) {

                newArray[y * W + x] = pixels[y * W + x];
                // Row y is also copied to row 2H-1-y; with H=2, rows 0 and 1 go to rows 3 and 2.
                newArray[W * (H * 2 - 1 - y) + x] = pixels[y * W + x];
            }
        }
        return Image.createRGBImage(newArray, W, H << 1, true);
    }

    /**
     * Gives every non-transparent pixel the alpha mask*17, which maps mask 0–15 onto 0–255 (mask 8
     * gives 136); pixels whose alpha byte is 0 stay fully transparent. It then makes this canvas
     * the current screen again and repaints, so a caller whose own screen was showing returns to
     * the editor.
     */
    public final void setOpacity(int mask) {
        int[] pixels;
        int W = image.getWidth();
        int H = image.getHeight();
        pixels = new int[W * H];
        image.getRGB(pixels, 0, W, 0, 0, W, H);
        for (int i = 0; i < W * H; i++) {
            // The signed shift is 0 only when the alpha byte is 0. Alphas 0x01–0x7F give positive
            // values and 0x80–0xFF negative ones, and all of those take the else branch.
            if (pixels[i] >> 24 == 0) {
                pixels[i] = pixels[i] & 0x00ffffff;
            } else {
                // mask has to stay within 0–15. At 16 the product is 272, and only its low byte,
                // 16, survives the shift into the alpha position.
                pixels[i] = (pixels[i] & 0x00ffffff) | (((mask * 16) + mask) << 24);
            }
        }
        image = Image.createRGBImage(pixels, W, H, true);
        Mobil_Photoshop.getDisplay(midlet).setCurrent(this);
        repaint();
    }

    /**
     * Returns a copy whose alpha ramps across the image. Side 0 is transparent at the top and
     * grows toward the bottom, 1 the reverse, 2 transparent at the left edge and 3 at the right.
     * Each pixel keeps the lower of the ramp value and its own alpha, and colour is untouched. Any
     * other side leaves the step at 0, giving a fully transparent copy.
     */
    private static Image applyGradientFade(Image a, int side, int green, int blue) {
        int[] pixels;
        int W = a.getWidth();
        int H = a.getHeight();
        pixels = new int[W * H];

        a.getRGB(pixels, 0, W, 0, 0, W, H);
        double alphaStep = 0;

        if (side == 0 || side == 1) {
            // The step per row or column makes the ramp span 0–255 across the image: H=100 gives
            // 2.55, so row 40 gets alpha 102.
            alphaStep = 255.0d / H;
        } else if (side == 2 || side == 3) {
            alphaStep = 255.0d / W;

        }
        for (int x = 0; x < W; x++) {
            for (int y = 0; y < H; y++) {
                int alpha = (pixels[y * W + x] & 0xff000000) >>> 24;
                int temp;
                int r = (pixels[y * W + x] >> 16) & 0xff;
                int g = (pixels[y * W + x] >> 8) & 0xff;
                int b = (pixels[y * W + x]) & 0xff;
                temp = 0;

                // floor top;
                if (side == 0) {
                    if ((temp = (int) (y * alphaStep)) > alpha) {
                        temp = alpha;
                    }
                    // floor bottom;
                } else if (side == 1) {
                    // H-y runs from H on the top row down to 1 on the last, so the top row gets
                    // 255 and the bottom row a single step.
                    if ((temp = (int) ((H - y) * alphaStep)) > alpha) {
                        temp = alpha;
                    }
                    // floor left;
                } else if (side == 2) {


                    if ((temp = (int) (x * alphaStep)) > alpha) {
                        temp = alpha;
                    }
                    // floor right;
                } else if (side == 3) {
                    if ((temp = (int) ((W - x) * alphaStep)) > alpha) {
                        temp = alpha;
                    }




                }
                // Colour bits are reassembled unchanged with the new alpha in the top byte.
                pixels[y * W + x] = (r << 16) + (g << 8) + b + (temp << 24);

            }

        }
        return Image.createRGBImage(pixels, W, H, true);
    }

    /**
     * Adds 20 to a channel and clamps the sum at 255: 100 becomes 120, and 250 becomes 255.
     */
    private static int brighten(int c, int d) {
        int temp;
        if ((c + 20) > 255) {
            temp = 0xff;
        } else {
            temp = (c + 20);
        }
        return temp;
    }

    /**
     * Subtracts 20 from a channel and clamps at 0: 100 becomes 80, and 15 becomes 0.
     */
    private static int darken(int c, int d) {
        int temp;
        if ((c - 20) < 0) {
            temp = 0;
        } else {
            temp = (c - 20);
        }
        return temp;


    }

    // Отрисовка
    public final void paint(Graphics g) {
        // The whole screen is cleared with the background colour first, so nothing from the
        // previous frame shows through the translucent menus drawn later.
        g.setColor(backgroundRed, backgroundGreen, backgroundBlue);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (image != null) {
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            // An image that fits is always centred, and a larger one is drawn with its centre at
            // panX/panY. The flag set here is what the key handlers read to decide whether to pan.
            if (imageWidth <= getWidth() && imageHeight <= getHeight()) {
                imageLargerThanScreen = false;
                g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                imageLargerThanScreen = true;
                g.drawImage(image, panX, panY, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        if (layerImage != null) {
            // A visible overlay forces mode 1 on every frame, so the arrow keys move the overlay
            // instead of panning or navigating until layerImage is set to null.
            mode = 1;
            g.drawImage(layerImage, layerX, layerY, Graphics.VCENTER | Graphics.HCENTER);
        }
        // Two overlapping 10×10 swatches in the top-right corner. The back one is filled with the
        // background colour and outlined in the foreground colour, the front one the reverse, so
        // each stays visible against the other.
        g.setColor(backgroundRed, backgroundGreen, backgroundBlue);
        g.fillRect((getWidth() - 15), 5, 10, 10);
        g.setColor(accentRed, accentGreen, accentBlue);
        g.drawRect((getWidth() - 15), 5, 10, 10);
        g.setColor(accentRed, accentGreen, accentBlue);
        g.fillRect((getWidth() - 20), 10, 10, 10);
        g.setColor(backgroundRed, backgroundGreen, backgroundBlue);
        g.drawRect((getWidth() - 20), 10, 10, 10);
        // The bottom strip is skipped for oversized images, where that edge holds the horizontal
        // scroll indicator instead.
        if (!imageLargerThanScreen) {
            g.drawImage(gradientBar, 0, getHeight() - 20, Graphics.TOP | Graphics.LEFT);
        }
        // Main menu, anchored bottom-left. Its width comes from the first label plus padding, and
        // each of the six rows is font height + 4 tall, so a 14-pixel font gives a 108-pixel panel
        // with 18-pixel rows.
        if (menuOpen && !filterMenuOpen) {//original main menu
            int stringWidth = menuFont.stringWidth("Файл") + 10;
            int stringHeight = menuFont.getHeight();
            // Rebuilt every frame from the current panel colour, so a colour change shows on the
            // next paint.
            popupImage = createColorImage(stringWidth + 20, ((stringHeight + 4) * mainMenuItems.length), panelAlpha, panelRed, panelGreen, panelBlue);
            g.drawImage(popupImage, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
            g.setColor(188, 188, 188);
            g.drawRect(0, this.getHeight() - popupImage.getHeight(), popupImage.getWidth(), popupImage.getHeight() - 1);
            if (!submenuOpen) {
                // The highlight bar is drawn on row menuIndex only while no submenu is open; once
                // a submenu opens, the highlight moves into it.
                g.drawImage(midlet.GraduallyChangedLineImage(popupImage.getWidth() - 1, popupImage.getHeight() / mainMenuItems.length, 0, 0, 0, 255, 255, 255), 1, getHeight() - popupImage.getHeight() + (popupImage.getHeight() / mainMenuItems.length) * menuIndex, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0xffffff);
            g.setFont(menuFont);
            for (int i = 0; i < mainMenuItems.length; i++) {
                g.drawString(mainMenuItems[i].getName(), 2, getHeight() - popupImage.getHeight() + (popupImage.getHeight() / mainMenuItems.length) * i + 4 - 2, Graphics.TOP | Graphics.LEFT);
                if (mainMenuItems[i].hasSlots) {
                    // A triangle to the right of the label marks entries with a submenu. Its left
                    // side spans the font height, and its point sits half a font height further
                    // right.
                    g.fillTriangle(stringWidth + 7, (this.getHeight() - popupImage.getHeight() + 4 - 2 + (popupImage.getHeight() / mainMenuItems.length) * i), stringWidth + 7, getHeight() - popupImage.getHeight() + 4 - 2 + (popupImage.getHeight() / mainMenuItems.length) * i + (stringHeight),
                            stringWidth + 7 + (stringHeight / 2), this.getHeight() - popupImage.getHeight() + (popupImage.getHeight() / mainMenuItems.length) * i + (stringHeight / 2) + 4 - 2);
                }
            }
            if (submenuOpen) {
                // The submenu width comes from one fixed long label; its height is slotCount rows
                // of font height + 4.
                int stringWidth2 = menuFont.stringWidth("Сохранить как") + 10;
                submenuImage = createColorImage(stringWidth2 + 20, (mainMenuItems[menuIndex].getSlotCount() * (stringHeight + 4)), panelAlpha, panelRed, panelGreen, panelBlue);
                g.setColor(188, 188, 188);
                // The submenu is placed level with the selected row unless it would run past the
                // screen bottom, in which case it is anchored to the bottom edge. With screen
                // height 320, a 108-pixel panel and a 14-pixel font, the tools entry (row 1, 12
                // slots) reaches 239 + 216 = 455 and is anchored, while the file entry (row 0, 5
                // slots) reaches 221 + 90 = 311 and sits beside its row. The highlight and the
                // labels below repeat the same test.
                if (getHeight() - popupImage.getHeight() + 4 - 2 + (stringHeight / 2) + (popupImage.getHeight() / mainMenuItems.length) * menuIndex + submenuImage.getHeight() > getHeight()) {
                    g.drawImage(submenuImage, popupImage.getWidth(), getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawRect(popupImage.getWidth(), getHeight() - submenuImage.getHeight() - 1, submenuImage.getWidth(), submenuImage.getHeight() - 1);
                } else {
                    g.drawImage(submenuImage, popupImage.getWidth(), getHeight() - popupImage.getHeight() + 4 - 2 + (popupImage.getHeight() / mainMenuItems.length) * menuIndex + (stringHeight / 2), Graphics.TOP | Graphics.LEFT);
                    g.drawRect(popupImage.getWidth(), getHeight() - popupImage.getHeight() + 4 - 2 + (popupImage.getHeight() / mainMenuItems.length) * menuIndex + (stringHeight / 2), submenuImage.getWidth(), submenuImage.getHeight());
                }
                g.setColor(188, 188, 0);
                // The highlight height is the submenu height divided by slotCount, which is one
                // row; submenuIndex times that height gives its offset.
                Image submenuVerticalLine = midlet.GraduallyChangedLineImage(stringWidth2 + 20 - 1, submenuImage.getHeight() / mainMenuItems[menuIndex].getSlotCount(), 0, 0, 0, 255, 255, 255);
                if (getHeight() - popupImage.getHeight() + 4 - 2 + (stringHeight / 2) + (popupImage.getHeight() / mainMenuItems.length) * menuIndex + submenuImage.getHeight() > getHeight()) {
                    g.drawImage(submenuVerticalLine, popupImage.getWidth() + 1, getHeight() - submenuImage.getHeight() - 1 + ((submenuImage.getHeight() / mainMenuItems[menuIndex].getSlotCount()) * submenuIndex), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(submenuVerticalLine, popupImage.getWidth() + 1, getHeight() - popupImage.getHeight() + 4 - 2 + (popupImage.getHeight() / mainMenuItems.length) * menuIndex + (stringHeight / 2) + (submenuIndex * (submenuImage.getHeight() / mainMenuItems[menuIndex].getSlotCount())), Graphics.TOP | Graphics.LEFT);
                }
                if (getHeight() - popupImage.getHeight() + 4 - 2 + (stringHeight / 2) + (popupImage.getHeight() / mainMenuItems.length) * menuIndex + submenuImage.getHeight() > getHeight()) {
                    g.setColor(0xffffff);
                    for (int count = 0; count < mainMenuItems[menuIndex].getSlotCount(); count++) {
                        g.drawString(mainMenuItems[menuIndex].slots[count], popupImage.getWidth() + 2, getHeight() - submenuImage.getHeight() - 1 + 4 - 2 + ((submenuImage.getHeight() / mainMenuItems[menuIndex].getSlotCount()) * count), Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    for (int count = 0; count < mainMenuItems[menuIndex].getSlotCount(); count++) {
                        g.setColor(0xffffff);
                        g.drawString(mainMenuItems[menuIndex].slots[count], popupImage.getWidth() + 2, getHeight() - popupImage.getHeight() + 4 - 2 + (popupImage.getHeight() / mainMenuItems.length) * menuIndex + (stringHeight / 2) + ((submenuImage.getHeight() / mainMenuItems[menuIndex].getSlotCount()) * count), Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            g.setColor(0xffffff);
            // The cancel icon in the bottom-right corner is the spot pointerPressed checks to
            // close this menu.
            g.drawImage(cancelIcon, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        } // Меню фильтра
        // Filter menu, anchored bottom-right and mirrored: labels are right-aligned, rows are font
        // height + 5 tall, triangles point left, and the submenu opens to the left of the panel.
        if (!menuOpen && filterMenuOpen) {
            int filterStringWidth = menuFont.stringWidth("Файл") + 10;
            int filterPanelHeight = menuFont.getHeight();
            popupImage = createColorImage(filterStringWidth + 20, ((filterPanelHeight + 5) * filterList.length), panelAlpha, panelRed, panelGreen, panelBlue);
            g.drawImage(popupImage, getWidth(), getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM); // Правая вставка
            g.setColor(188, 188, 188);
            g.drawRect(getWidth() - popupImage.getWidth() - 1, getHeight() - popupImage.getHeight() - 1, popupImage.getWidth() - 1, popupImage.getHeight() - 1);
            g.setColor(0xffffff);
            g.setFont(menuFont);
            // The cancel icon moves to the bottom-left corner here, the spot pointerPressed tests
            // while the filter menu is open.
            g.drawImage(cancelIcon, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
            g.setColor(188, 188, 0);
            // Top level only: the highlight sits on filterIndex and all six labels are drawn.
            if (filterMenuOpen && !(filterSubmenuOpen)) {
                g.drawImage(midlet.GraduallyChangedLineImage(filterStringWidth + 20 - 2, popupImage.getHeight() / filterList.length, 0, 0, 0, 255, 255, 255), getWidth() - 2, getHeight() - popupImage.getHeight() - 1 + (popupImage.getHeight() / filterList.length) * filterIndex, Graphics.RIGHT | Graphics.TOP);
                for (int count = 0; count < filterList.length; count++) {
                    g.setColor(0xffffff);
                    g.drawString(filterList[count].getName(), getWidth() - 2, getHeight() - popupImage.getHeight() + 5 - 2 + (count * (popupImage.getHeight() / filterList.length)), Graphics.RIGHT | Graphics.TOP);
                    if (filterList[count].hasSlots) {
                        g.setColor(0xffffff);
                        g.fillTriangle(getWidth() - filterStringWidth - 7, this.getHeight() - popupImage.getHeight() + 5 - 2 + (popupImage.getHeight() / filterList.length) * count, getWidth() - filterStringWidth - 7, getHeight() - popupImage.getHeight() + 5 - 2 + (popupImage.getHeight() / filterList.length) * count + filterPanelHeight, getWidth() - filterStringWidth - 7 - (filterPanelHeight / 2), this.getHeight() - popupImage.getHeight() + 5 - 2 + (popupImage.getHeight() / filterList.length) * count + (filterPanelHeight / 2));
                    }
                }
            } else if (filterMenuOpen && (filterSubmenuOpen)) {
                // создание 2ой системы меню
                submenuImage = createColorImage(menuFont.stringWidth("Random pixel") + 10 + 5, (filterList[filterIndex].getSlotCount() * (filterPanelHeight + 4)), panelAlpha, panelRed, panelGreen, panelBlue);
                // Same overflow rule as the main menu: anchored to the screen bottom if the
                // submenu would run past it, otherwise level with the selected row. Both branches
                // draw the top-level labels again so they stay readable beside the submenu.
                if (getHeight() - popupImage.getHeight() + 5 - 2 + (filterPanelHeight / 2) + (popupImage.getHeight() / filterList.length) * filterIndex + submenuImage.getHeight() > getHeight()) {
                    g.drawImage(submenuImage, getWidth() - popupImage.getWidth(), getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
                    g.setColor(200, 200, 200);
                    g.drawRect(getWidth() - popupImage.getWidth() - submenuImage.getWidth(), getHeight() - submenuImage.getHeight() - 1, submenuImage.getWidth(), submenuImage.getHeight());
                    Image s = midlet.GraduallyChangedLineImage(submenuImage.getWidth() - 1, submenuImage.getHeight() / filterList[filterIndex].getSlotCount(), 0, 0, 0, 255, 255, 255);
                    g.drawImage(s, getWidth() - popupImage.getWidth() - submenuImage.getWidth() + 1, getHeight() - submenuImage.getHeight() + (submenuImage.getHeight() / filterList[filterIndex].getSlotCount()) * filterSubmenuIndex, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xffffff);
                    for (int count = 0; count < filterList.length; count++) {
                        g.drawString(filterList[count].getName(), getWidth() - 2, getHeight() - popupImage.getHeight() + 5 - 2 + (popupImage.getHeight() / filterList.length) * count, Graphics.RIGHT | Graphics.TOP);
                        if (filterList[count].hasSlots) {
                            g.fillTriangle(getWidth() - filterStringWidth - 7, (this.getHeight() - popupImage.getHeight() + 5 - 2 + (popupImage.getHeight() / filterList.length) * count), getWidth() - filterStringWidth - 7, getHeight() - popupImage.getHeight() + 5 - 2 + (popupImage.getHeight() / filterList.length) * count + (filterPanelHeight), getWidth() - filterStringWidth - 7 - (filterPanelHeight / 2), this.getHeight() - popupImage.getHeight() + 5 - 2 + (popupImage.getHeight() / filterList.length) * count + (filterPanelHeight / 2));
                        }
                    }
                    for (int count = 0; count < filterList[filterIndex].getSlotCount(); count++) {
                        g.drawString(filterList[filterIndex].slots[count], getWidth() - popupImage.getWidth() - 2, getHeight() - submenuImage.getHeight() - 1 + (submenuImage.getHeight() / filterList[filterIndex].getSlotCount()) * count + 5 - 2, Graphics.RIGHT | Graphics.TOP);
                    }
                } else {
                    // Cached because every row offset below divides by it.
                    int slotCount = filterList[filterIndex].getSlotCount();
                    for (int count = 0; count < filterList.length; count++) {
                        g.setColor(0xffffff);
                        g.drawString(filterList[count].getName(), getWidth() - 2, getHeight() - popupImage.getHeight() + 5 - 2 + (count * (popupImage.getHeight() / filterList.length)), Graphics.RIGHT | Graphics.TOP);
                        if (filterList[count].hasSlots) {
                            g.fillTriangle(getWidth() - filterStringWidth - 7, this.getHeight() - popupImage.getHeight() + 5 - 2 + (popupImage.getHeight() / filterList.length) * count, getWidth() - filterStringWidth - 7, getHeight() - popupImage.getHeight() + 5 - 2 + (popupImage.getHeight() / filterList.length) * count + (filterPanelHeight), getWidth() - filterStringWidth - 7 - (filterPanelHeight / 2), this.getHeight() - popupImage.getHeight() + 5 - 2 + (popupImage.getHeight() / filterList.length) * count + (filterPanelHeight / 2));
                        }
                    }
                    g.drawImage(submenuImage, getWidth() - popupImage.getWidth(), getHeight() - popupImage.getHeight() + 5 - 2 + (filterPanelHeight / 2) + (popupImage.getHeight() / filterList.length) * filterIndex, Graphics.RIGHT | Graphics.TOP);
                    Image s = midlet.GraduallyChangedLineImage(submenuImage.getWidth() - 1, submenuImage.getHeight() / slotCount, 0, 0, 0, 255, 255, 255);
                    g.drawImage(s, getWidth() - popupImage.getWidth() - submenuImage.getWidth() + 1, getHeight() - popupImage.getHeight() + 4 - 2 + (filterPanelHeight / 2) + (popupImage.getHeight() / filterList.length) * filterIndex + (submenuImage.getHeight() / slotCount) * filterSubmenuIndex, Graphics.TOP | Graphics.LEFT);
                    g.setColor(200, 200, 200);
                    g.drawRect(getWidth() - popupImage.getWidth() - submenuImage.getWidth(), getHeight() - popupImage.getHeight() - 1 + 4 - 2 + (filterPanelHeight / 2) + (popupImage.getHeight() / filterList.length) * filterIndex, submenuImage.getWidth(), submenuImage.getHeight());
                    g.setColor(0xffffff);
                    for (int count = 0; count < filterList[filterIndex].getSlotCount(); count++) {
                        g.drawString(filterList[filterIndex].slots[count], getWidth() - popupImage.getWidth() - 2, getHeight() - popupImage.getHeight() + 4 - 2 + (filterPanelHeight / 2) + (popupImage.getHeight() / filterList.length) * filterIndex + (submenuImage.getHeight() / slotCount) * count, Graphics.RIGHT | Graphics.TOP);
                    }
                }
            }
        }
        // With no menu open, the bottom corners show the done icon while the file panel is up, the
        // menu and more buttons when the image fits, or scroll tracks when it does not.
        if (!menuOpen && !filterMenuOpen) {
            g.setColor(0xffffff);
            g.setFont(menuFont);
            if (filePanelOpen) {
                g.drawImage(doneIcon, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
            } else if (!(filePanelOpen) && !(imageLargerThanScreen)) {
                g.drawImage(menuBackground, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
                g.drawImage(moreIcon, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
            } else if (!(filePanelOpen) && (imageLargerThanScreen)) {
                // Grey tracks, 6 pixels wide, along the bottom and right edges, behind the dark
                // blue thumbs drawn next.
                g.setColor(200, 200, 200);
                g.fillRect(0, getHeight() - 6, getWidth() - 6, 6);
                g.fillRect(getWidth() - 6, 0, 6, getHeight());
                g.setColor(0, 0, 100);
                double indicatorWidth, indicatorHeight;
                int offsetX, offsetY;
                // Thumb length is the screen length times the visible fraction: screen width 240
                // and image width 480 give 120.
                indicatorWidth = getWidth() * ((double) getWidth() / image.getWidth());
                indicatorHeight = getHeight() * ((double) getHeight() / image.getHeight());
                // How far the image extends past the screen; half of it is the pan range on either
                // side of the centre.
                int DistanceX = image.getWidth() - getWidth();
                int DistanceY = image.getHeight() - getHeight();
                // The image may overflow the screen in only one direction
                offsetX = DistanceX / 2 == 0 ? 0 : (getWidth() - (int) indicatorWidth) / 2 * (panX - getWidth() / 2) / (DistanceX / 2);
                // Zero when the height difference is between -1 and 1, where the integer division
                // below would divide by zero. The multiplication happens before the division,
                // which keeps integer precision.
                offsetY = DistanceY / 2 == 0 ? 0 : (getHeight() - (int) indicatorHeight) / 2 * (panY - getHeight() / 2) / (DistanceY / 2);
                g.fillRect(getWidth() - 5, (getHeight() - (int) indicatorHeight) / 2 + offsetY, 4, (int) indicatorHeight);
                // Horizontal thumb with screen 240 and image 480: the travel each way is
                // (240-120)/2 = 60, and DistanceX/2 = 120. panX 240 gives offset 60, putting the
                // thumb at x 120–240; panX 0 gives -60 and x 0–120.
                g.fillRect((getWidth() - (int) indicatorWidth) / 2 + offsetX, getHeight() - 5, (int) indicatorWidth, 4);
            }
            if (filePanelOpen) {
                frameImage = createColorImage(6 * getWidth() / 8, 6 * getHeight() / 8, 150, 0, 0, 0);
                g.drawImage(frameImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                g.setColor(100, 100, 100);
                g.drawRect(getWidth() / 2 - frameImage.getWidth() / 2, getHeight() / 2 - frameImage.getHeight() / 2, frameImage.getWidth(), frameImage.getHeight());
                g.setFont(menuFont);
                g.setColor(255, 255, 255);
                g.drawString("File path: ", getWidth() / 2 - frameImage.getWidth() / 2 + 2, getHeight() / 2 - frameImage.getHeight() / 2 + 5, Graphics.TOP | Graphics.LEFT);
                g.drawString(filePath.substring(filePath.indexOf('/', 7) + 1), getWidth() / 2 - frameImage.getWidth() / 2 + 4, getHeight() / 2 - frameImage.getHeight() / 2 + 30, Graphics.TOP | Graphics.LEFT);
                g.drawString("File type: " + fileType, getWidth() / 2 - frameImage.getWidth() / 2 + 2, getHeight() / 2 - frameImage.getHeight() / 2 + 55, Graphics.TOP | Graphics.LEFT);
                g.drawString("Size: " + image.getWidth() + "*" + image.getHeight(), getWidth() / 2 - frameImage.getWidth() / 2 + 2, getHeight() / 2 - frameImage.getHeight() / 2 + 80, Graphics.TOP | Graphics.LEFT);
                g.drawString("Space: ", getWidth() / 2 - frameImage.getWidth() / 2 + 2, getHeight() / 2 - frameImage.getHeight() / 2 + 105, Graphics.TOP | Graphics.LEFT);
                // The size is split into whole KB and truncated hundredths: 1536 bytes is 1.5,
                // shown as "1.50KB(1536B)"; 1100 bytes is 1.074…, so hundredths is 7 and is padded
                // to "1.07".
                int fsKb = (int) (fileSize / 1024d);
                double fsB = (fileSize / 1024d) - ((int) (fileSize / 1024d));
                int hundredths = (int) (fsB * 100);
                String sizeText = Integer.toString(fsKb) + "." + (hundredths < 10 ? "0" : "") + Integer.toString(hundredths);
                g.drawString(sizeText + "KB" + "(" + fileSize + "B" + ")", getWidth() / 2 - frameImage.getWidth() / 2 + 4, getHeight() / 2 - frameImage.getHeight() / 2 + 130, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (hasPointerEvents) {
            // The key bar is centred at the bottom. Tapping it toggles toolbarVisible, which shows
            // the pad above it: up on top, then left, fire and right in one row, then down.
            g.drawImage(keyBar, getWidth() / 2 - keyBar.getWidth() / 2, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
            if (toolbarVisible) {
                g.drawImage(upArrow, getWidth() / 2, getHeight() - keyBar.getHeight() - downArrow.getHeight() - leftArrow.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(downArrow, getWidth() / 2, getHeight() - keyBar.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(leftArrow, getWidth() / 2 - downArrow.getWidth() / 2, getHeight() - keyBar.getHeight() - downArrow.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
                g.drawImage(rightArrow, getWidth() / 2 + downArrow.getWidth() / 2, getHeight() - keyBar.getHeight() - downArrow.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
                g.drawImage(fireIcon, getWidth() / 2, getHeight() - keyBar.getHeight() - downArrow.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }

    /**
     * Fast panning for held arrow keys, active only while the image overflows the screen and the
     * main menu is closed. Each repeat event adds 1+2+…+9 = 45 pixels; repaint only requests a
     * redraw, so the net move is what appears. Afterwards panX and panY are clamped so the image
     * edges never come inside the screen.
     */
    public final void keyRepeated(int keyCode) {
        if (imageLargerThanScreen && !menuOpen) {
            // Право
            if (keyCode == -4) {

                for (int speed = 1; speed < 10; speed++) {
                    panX = panX + speed;
                    repaint();
                }
                // Лево
            } else if (keyCode == -3) {
                for (int speed =+1; speed < 10; speed++) {
                    panX = panX - speed;
                    repaint();
                }
                // Вверх
            } else if (keyCode == -1) {
                for (int speed = 1; speed < 10; speed++) {
                    panY = panY - speed;
                    repaint();
                }
                //Вниз
            } else if (keyCode == -2) {
                for (int speed = 1; speed < 10; speed++) {
                    panY = panY + speed;
                    repaint();
                }
            }
            // Horizontal clamp: the centre must lie between screenWidth - imageWidth/2 and
            // imageWidth/2; with screen 240 and image 480 that is 0 to 240.
            if (panX >= image.getWidth() / 2) {
                // Присвоение значения panX 1/2 ширины изображения
                panX = (image.getWidth() / 2);
            } else if (getWidth() - panX >= image.getWidth() / 2) {
                // Присвоение значения panX ширина экрана - 1/2 ширины изображения
                panX = (getWidth() - (image.getWidth() / 2));
            }
            // Vertical clamp on the same rule; the early return skips the upper check once the
            // lower bound has applied.
            if (getHeight() - panY >= image.getHeight() / 2) {
                panY = (getHeight() - (image.getHeight() / 2));
                return;
            }
            if (panY >= image.getHeight() / 2) {
                panY = (image.getHeight() / 2);
            }
        }
    }

    /**
     * Touch handling in two stages. First a tap on the pad is mapped to the key code keyPressed
     * understands; the fire button works even while the arrows are hidden. Then the bottom-corner
     * buttons and the key bar are checked against the menu state as that call left it, and the
     * method ends with a repaint.
     */
    protected final void pointerPressed(int x, int y) {
        // Fire area: centred horizontally and one fire-icon height tall, directly above the down
        // arrow, which itself sits on the key bar.
        if (x >= getWidth() / 2 - (fireIcon.getWidth() / 2) && x <= getWidth() / 2 + (fireIcon.getWidth() / 2) && y >= getHeight() - keyBar.getHeight() - downArrow.getHeight() - fireIcon.getHeight() && y < getHeight() - keyBar.getHeight() - downArrow.getHeight()) {
            keyPressed(-5);
        } else if (toolbarVisible && x >= getWidth() / 2 - leftArrow.getWidth() && x <= getWidth() / 2 && y >= getHeight() - keyBar.getHeight() - downArrow.getHeight() - leftArrow.getHeight() && y <= getHeight() - keyBar.getHeight() - downArrow.getHeight()) {
            submenuOpen = false;
            keyPressed(-3);
        } else if (toolbarVisible && x >= getWidth() / 2 - upArrow.getWidth() / 2 && x <= getWidth() / 2 + upArrow.getWidth() / 2 && y >= getHeight() - keyBar.getHeight() - downArrow.getHeight() - leftArrow.getHeight() - upArrow.getHeight() && y <= getHeight() - keyBar.getHeight() - downArrow.getHeight() - leftArrow.getHeight()) {
            keyPressed(-1);
        } else if (toolbarVisible && x >= getWidth() / 2 - (downArrow.getWidth() / 2) && x <= (getWidth() / 2) + (downArrow.getWidth() / 2) && y >= this.getHeight() - keyBar.getHeight() - downArrow.getHeight() && y <= this.getHeight() - keyBar.getHeight()) {
            keyPressed(-2);
        } else if (toolbarVisible && x >= getWidth() / 2 + (downArrow.getWidth() / 2) && x <= (getWidth() / 2) + (downArrow.getWidth() / 2) + rightArrow.getWidth() && y >= getHeight() - keyBar.getHeight() - downArrow.getHeight() - rightArrow.getHeight() && y <= getHeight() - keyBar.getHeight() - downArrow.getHeight()) {
            keyPressed(-4);
        }
        // With neither menu open, the bottom-left area the size of menuBackground opens the main
        // menu, the same-sized bottom-right area opens the filter menu, and the key bar toggles
        // the arrow pad.
        if (!menuOpen && !filterMenuOpen) {
            if (x <= menuBackground.getWidth() && y >= getHeight() - menuBackground.getHeight()) {
                menuOpen = true;
            } else if (x >= getWidth() - menuBackground.getWidth() && y >= getHeight() - menuBackground.getHeight()) {
                filterMenuOpen = true;
            } else if (x >= (getWidth() / 2) - (keyBar.getWidth() / 2) && x <= (getWidth() / 2) + (keyBar.getWidth()) && y >= getHeight() - keyBar.getHeight() && y <= getHeight()) {
                if (toolbarVisible) {
                    toolbarVisible = false;
                } else if (!toolbarVisible) {
                    toolbarVisible = true;
                }
            }
        } else if (menuOpen && !filterMenuOpen) {
            // With the main menu open, only its cancel icon and the key bar respond; menu rows are
            // not tap targets. Closing here leaves the menu indices as they were.
            if (x >= getWidth() - cancelIcon.getWidth() && y >= getHeight() - cancelIcon.getHeight()) {
                menuOpen = false;
            } else if (x >= (getWidth() / 2) - (keyBar.getWidth() / 2) && x <= (getWidth() / 2) + (keyBar.getWidth() / 2) && y >= getHeight() - keyBar.getHeight() && y <= getHeight()) {
                if (toolbarVisible) {
                    toolbarVisible = false;
                } else if (!toolbarVisible) {
                    toolbarVisible = true;
                }
            }
        } else if (!menuOpen && filterMenuOpen) {
            // With the filter menu open, the cancel area is bottom-left, matching where paint
            // draws the icon.
            if (x <= cancelIcon.getWidth() && y >= getHeight() - cancelIcon.getHeight()) {
                filterMenuOpen = false;
            } else if (x >= (getWidth() / 2) - (keyBar.getWidth() / 2) && x <= (getWidth() / 2) + (keyBar.getWidth() / 2) && y >= getHeight() - keyBar.getHeight() && y <= getHeight()) {
                if (!toolbarVisible) {
                    toolbarVisible = true;
                } else if (toolbarVisible) {
                    toolbarVisible = false;
                }
            }
        }
        repaint();
    }

    // Обработчик
    public final void keyPressed(int keyCode) {
        // Dispatches on mode and on which menu is open. Codes -1 to -4 act as up, down, left and
        // right, -5 as the centre key, and -6 and -7 as the left and right soft keys, as the
        // inline comments label them; modes 1 and 2 and the main menu use getGameAction instead.
        // This first branch handles the plain editor view.
        if (mode == 0 && !menuOpen && !filterMenuOpen) { // Если не изменение изображения...
            // Key 0 opens the main menu and clears filterMenuOpen so that only one menu shows.
            if (keyCode == KEY_NUM0) { // Клавиша 0...
                menuOpen = true;
                filterMenuOpen = false;
                repaint();
                return;
            } else if (keyCode == -6) { // Левый softkey
                if (filePanelOpen) {
                    frameImage = null;

                    filePanelOpen = false;
                    repaint();
                    return;
                } else {
                    if (!menuOpen && !filterMenuOpen) {
                        menuOpen = true;
                        repaint();
                        return;
                    } else if (menuOpen && !filterMenuOpen) {
                        menuOpen = false;
                        repaint();
                        return;
                    } else if (!menuOpen && filterMenuOpen) {
                        filterMenuOpen = false;
                        repaint();
                        return;
                    }
                }
            } else if (keyCode == -7) { // Правый softkey
                // The right soft key opens the filter menu in place of the main one.
                menuOpen = false;
                filterMenuOpen = true;
                repaint();
                return;
            } else if (keyCode == -5) {
                // The centre key toggles the touch arrow pad; without pointer support the pad is
                // never drawn, so only the flag flips.
                if (toolbarVisible) {
                    toolbarVisible = false;
                } else if (!toolbarVisible) {
                    toolbarVisible = true;
                }
                repaint();
                return;
            } else if (keyCode == -1) { // Вверх
                // Vertical panning moves 5 pixels and only for oversized images. A step that would
                // bring the image's bottom edge inside the screen is undone. For an image that
                // fits, the key falls through with no repaint.
                if (imageLargerThanScreen) {
                    panY = panY - 5;
                    if ((image.getHeight() / 2) <= getHeight() - panY) {
                        panY = panY + 5;
                    }
                    repaint();
                    return;
                }
            } else if (keyCode == -2) { //Вниз
                if (imageLargerThanScreen) {
                    panY = panY + 5;
                    // Moving down is undone once panY would exceed imageHeight/2, that is, once
                    // the top edge would come below the top of the screen.
                    if ((image.getHeight() / 2) < panY) {
                        panY = panY - 5;
                    }
                    repaint();
                    return;
                }
            } else if (keyCode == -3) { //Влево
                panX = panX - 5;
                // The step is undone when panX + imageWidth/2 would be at or inside the screen
                // width, which keeps the right edge from entering the screen.
                if ((getWidth() - panX) >= (image.getWidth() / 2)) {
                    panX = panX + 5;
                }
                repaint();
                return;

            } else if (keyCode == -4) { //Вправо
                panX = panX + 5;
                // Undone once the left edge, panX - imageWidth/2, would reach 0 or beyond.
                if (panX >= (image.getWidth() / 2)) {
                    panX = panX - 5;
                }
                repaint();
                return;

            }


            // Обработчик нажатий, при трансформации изображения...
        } else if (mode == 1 && !menuOpen) { // Нажатие во время растягивания/перемещения изображения..
            // Mode 1: the arrows move the overlay 5 pixels, and GAME_C and GAME_D lower or raise
            // alpha by 5 within 0–255, then rebuild layerImage through the MIDlet with that alpha.
            // This branch checks only menuOpen, not filterMenuOpen.
            switch (getGameAction(keyCode)) {
                case UP:
                    layerY -= 5;

                    break;

                case DOWN:
                    layerY += 5;

                    break;

                case LEFT:
                    layerX -= 5;

                    break;

                case RIGHT:
                    layerX += 5;

                    break;

                case GAME_C:
                    alpha -= 5;
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    // The previous result is passed back in each time rather than an untouched
                    // original.
                    layerImage = midlet.TransparentImage(layerImage, alpha);

                    break;

                case GAME_D:
                    alpha += 5;
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    layerImage = midlet.TransparentImage(layerImage, alpha);

                    break;

            }
            repaint();

            return;

        } else if (mode == 2 && !menuOpen) {
            // Mode 2 steps selectedIndex with the horizontal keys and shows the image
            // selectionHelper returns for it; LEFT stops at 0.
            switch (getGameAction(keyCode)) {
                case RIGHT:
                    selectedIndex++;
                    if (selectedIndex >= 0) {
                        selectedIndex = -1;
                    }
                    image = selectionHelper.getImage(selectedIndex);

                    break;

                case LEFT:
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    image = selectionHelper.getImage(selectedIndex);

                    break;

            }
            repaint();

            return;

            // При нажатиях на menu...
        } else if ((mode == 0 || mode == 1 || mode == 2) && (menuOpen) && !filterMenuOpen) {
            // Main menu open, in any mode. The right soft key closes it and clears the indices and
            // cached panel images; keys 1 and 3 jump the highlight to the first or third entry
            // while no submenu is open. The game-action switch below still runs for these keys.
            if (keyCode == -7) { // Отмена
                menuOpen = false;
                submenuOpen = false;
                menuY = (getHeight() / 2) + 4;
                menuIndex = 0;
                submenuIndex = 0;
                popupImage = null;
                submenuImage = null;
            } else if (keyCode == KEY_NUM1) {
                if (menuOpen && !submenuOpen) {
                    menuIndex = 0;
                    repaint();
                }
            } else if (keyCode == KEY_NUM3) {
                if (menuOpen && !submenuOpen) {
                    menuIndex = 2;
                    repaint();
                }
            }
            // DOWN and UP move the highlight, wrapping over 0–5 at the top level and over 0 to
            // slotCount-1 inside a submenu. LEFT leaves a submenu, RIGHT enters one when the entry
            // has slots, and FIRE runs the highlighted item and then closes the whole menu.
            switch (getGameAction(keyCode)) {
                case DOWN: // Вниз по списку
                    if (!submenuOpen) {
                        menuY += 25;
                        menuIndex++;
                        if (menuIndex > 5) {
                            menuIndex = 0;
                        }
                        if (menuY > (getHeight() / 2) + 132) {
                            menuY = (getHeight() / 2) + 2;
                        }
                        // Submenu phase...
                    } else {
                        submenuIndex++;
                        if (submenuIndex > mainMenuItems[menuIndex].getSlotCount() - 1) {
                            submenuIndex = 0;
                        }
                    }
                    break;
                case UP: // Вверх
                    if (!submenuOpen) {
                        // Reads popupImage, which paint builds; it stays null until a paint runs
                        // after the menu opens.
                        menuY -= (popupImage.getHeight() / Layer.instanceCount);
                        menuIndex--;

                        if (menuIndex < 0) {
                            menuIndex = 5;
                        }
                        if (menuY < (getHeight() / 2) + 2) {
                            menuY = (getHeight() / 2) + 127;
                        }
                        // Submenu phase...
                    } else {
                        submenuIndex--;

                        if (submenuIndex < 0) {
                            submenuIndex = mainMenuItems[menuIndex].getSlotCount() - 1;
                        }
                    }
                    break;
                case LEFT: // Отмена
                    if (submenuOpen) {
                        submenuOpen = false;
                        submenuIndex = 0;
                    }
                    break;
                case RIGHT: // Выбор действия/подсистема
                    if (mainMenuItems[menuIndex].hasSlots) {
                        submenuOpen = true;
                    }
                    break;
                // At the top level, FIRE opens the submenu for the file entry, exits for the exit
                // entry, and for any other entry only falls through to the shared reset that
                // closes the menu. Inside a submenu, each branch starts a screen, a task or an
                // effect for submenuIndex.
                case FIRE: // Выбор действия
                    switch (menuIndex) {

                        // **** File sub-menu ****
                        case 0:
                            if (submenuOpen) {
                                switch (submenuIndex) {
                                    case 0:
                                        mode = 0;

                                        worker = null;

                                        // The old worker is dropped and a new FileBrowser is
                                        // started with 0 while mode stays 0. The tools entry
                                        // instead starts one with 2 and sets mode 2.
                                        worker = new FileBrowser(midlet, 0);
                                        worker.start();

                                        break;
                                    case 1:
                                        // Hands the form the current imageWidth and imageHeight as
                                        // its starting size.
                                        SizeFormListener sizeForm = new SizeFormListener(midlet, this, imageWidth, imageHeight, Mobil_Photoshop.getDisplay(midlet));
                                        sizeForm.showForm();
                                        break;
                                    case 2:
                                        // Starts a PngSaveTask with filePath and 1; the menu
                                        // resets as soon as start() returns.
                                        PngSaveTask pngCode = new PngSaveTask(midlet, filePath, 1);
                                        pngCode.start();
                                        break;
                                    case 3:
                                        FileNameForm form = new FileNameForm(midlet, this, Mobil_Photoshop.getDisplay(midlet));
                                        form.show();
                                        break;
                                    // Only raises filePanelOpen; paint then shows the info box,
                                    // and the left soft key closes it.
                                    case 4:
                                        filePanelOpen = true;
                                        mode = 0;
                                        break;
                                }
                            } else if (!submenuOpen) {
                                if (mainMenuItems[menuIndex].hasSlots) {
                                    submenuOpen = true;
                                    repaint();
                                    return; // the submenu stays open: the reset below would close it
                                }
                            }
                            // Repaint for the cases above; the shared reset still runs after the
                            // break.
                            repaint();

                            break;

                        // **** Tools sub-menu ****
                        case 1:
                            if (submenuOpen) {
                                switch (submenuIndex) {
                                    // Submenu rows 0–3 open ImageEditCanvas with arguments 0, 1, 3
                                    // and 4 respectively, each replacing subScreen and becoming
                                    // the current screen.
                                    case 0:
                                        subScreen = null;
                                        subScreen = new ImageEditCanvas(midlet, this, 0);
                                        Mobil_Photoshop.getDisplay(midlet).setCurrent(subScreen);
                                        break;

                                    case 1:
                                        subScreen = null;
                                        subScreen = new ImageEditCanvas(midlet, this, 1);
                                        Mobil_Photoshop.getDisplay(midlet).setCurrent(subScreen);
                                        break;

                                    case 2:
                                        subScreen = null;
                                        subScreen = new ImageEditCanvas(midlet, this, 3);
                                        Mobil_Photoshop.getDisplay(midlet).setCurrent(subScreen);
                                        break;

                                    case 3:
                                        subScreen = null;
                                        subScreen = new ImageEditCanvas(midlet, this, 4);
                                        Mobil_Photoshop.getDisplay(midlet).setCurrent(subScreen);
                                        break;

                                    case 4:
                                        {
                                            // Passes the screen size rather than the image size.
                                            ResizeForm canvasSize = new ResizeForm(midlet, this, getWidth(), getHeight(), Mobil_Photoshop.getDisplay(midlet));
                                            canvasSize.show();
                                            break;
                                        }

                                    // mode is set to 2 before the browser starts, so keys pressed
                                    // afterwards go to the selection branch.
                                    case 5: {
                                        mode = 2;

                                        worker = null;

                                        worker = new FileBrowser(midlet, 2);
                                        worker.start();

                                        break;
                                    }

                                    // Rotates 90° clockwise into a buffer with swapped dimensions:
                                    // source column i, row j goes to row i, column h-1-j of an
                                    // image h wide. With w=3 and h=2, the top-left pixel lands at
                                    // index 1, the top-right corner of the new 2-wide image.
                                    case 6: {
                                        // 90 градусов по часовой стрелке

                                        int w = image.getWidth();
                                        int h = image.getHeight();
                                        int[] current = new int[w * h];
                                        int[] converted = new int[w * h];
                                        image.getRGB(current, 0, w, 0, 0, w, h);

                                        for (int i = 0; i < w; i++) {
                                            for (int j = 0; j < h; j++) {
                                                converted[i * h + h - 1 - j] = current[j * w + i];
                                            }
                                        }
                                        image = Image.createRGBImage(converted, h, w, true);
                                        repaint();
                                        break;
                                    }

                                    // Vertical flip: row j moves to row h-1-j and columns stay
                                    // put.
                                    case 7: {
                                        // По вертикали

                                        int w = image.getWidth();
                                        int h = image.getHeight();
                                        int[] current = new int[w * h];
                                        int[] converted = new int[w * h];
                                        image.getRGB(current, 0, w, 0, 0, w, h);

                                        for (int i = 0; i < w; i++) {
                                            for (int j = 0; j < h; j++) {
                                                converted[(h - 1 - j) * w + i] = current[j * w + i];
                                            }
                                        }
                                        image = Image.createRGBImage(converted, w, h, true);
                                        repaint();
                                        break;
                                    }

                                    // Horizontal flip done in place: each row swaps x with w-1-x
                                    // for the first w/2 columns, and an odd width leaves the
                                    // middle column unmoved. The repaint comes from the end of the
                                    // FIRE handling.
                                    case 8: {
                                        // По горизонтали

                                        int w = image.getWidth(), h = image.getHeight();
                                        int converted[] = new int[w * h];
                                        image.getRGB(converted, 0, w, 0, 0, w, h);

                                        for (int y = 0; y < h; y++) {
                                            int base = y * w;
                                            int base2 = base + w;

                                            for (int x = 0; x < w / 2; x++) {
                                                int temp = converted[base + x];
                                                converted[base + x] = converted[base2 - 1 - x];
                                                converted[base2 - 1 - x] = temp;
                                            }
                                        }

                                        image = Image.createRGBImage(converted, w, h, true);
                                        break;
                                    }

                                    // The transparency form starts from the current alpha.
                                    case 9:
                                        TransparencyForm form = new TransparencyForm(midlet, this, alpha, Mobil_Photoshop.getDisplay(midlet));
                                        form.show();
                                        break;

                                    case 10:
                                        // Camera preview, the snapshot becomes the picture

                                        CameraCanvas colorForm = new CameraCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet));
                                        colorForm.startPreview();
                                        break;

                                    // Brush editor screen, given this canvas and the Display.
                                    case 11:
                                        BrushEditCanvas brushForm = new BrushEditCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet));
                                        brushForm.showOnDisplay();
                                        break;

                                }
                            }
                            break;

                        // **** Effects sub-menu ****
                        case 2:
                            if (submenuOpen) {
                                switch (submenuIndex) {
                                    // Inverts every RGB channel (255 - c) and keeps alpha. It does
                                    // nothing while image is null; the effects after it call
                                    // image.getWidth() without that check.
                                    case 0:
                                        if (image != null) {
                                            int[] pixels = new int[image.getWidth() * image.getHeight()];
                                            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
                                            for (int i = 0; i < pixels.length; i++) {
                                                int alpha = pixels[i] >> 24;
                                                pixels[i] = ((0xff - ((pixels[i] >> 16) & 0xff)) << 16) + ((0xff - ((pixels[i] >> 8) & 0xff)) << 8) + ((0xff - (pixels[i] & 0xff))) + (alpha << 24);
                                            }
                                            image = Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
                                            repaint();
                                        }
                                        break;
                                    // Converts to grey with the luma weights 0.299, 0.587 and
                                    // 0.114, truncated to int: pure red becomes 76 in all three
                                    // channels.
                                    case 1:
                                        // Преобразование цвета

                                        int[] pixels;
                                        int W = image.getWidth();
                                        int H = image.getHeight();
                                        pixels = new int[W * H];
                                        image.getRGB(pixels, 0, W, 0, 0, W, H);
                                        for (int x = 0; x < W; x++) {
                                            for (int y = 0; y < H; y++) {
                                                int alpha = pixels[y * W + x] >> 24;
                                                int r = (pixels[y * W + x] >> 16) & 0xff;
                                                int g = (pixels[y * W + x] >> 8) & 0xff;
                                                int b = (pixels[y * W + x]) & 0xff;
                                                int disY = (int) ((0.299 * r + 0.587 * g + 0.114 * b));
                                                pixels[y * W + x] = (alpha << 24) | (disY << 16) | (disY << 8) | disY;
                                            }
                                        }
                                        image = Image.createRGBImage(pixels, W, H, true);
                                        break;
                                    // Edge detection per channel: the squared difference to the
                                    // pixel below is doubled and added to the squared difference
                                    // to the pixel on the right, and the square root is clipped to
                                    // 255. A flat grey-100 area gives 0 inside but 141 on the last
                                    // row, where the missing neighbour counts as 0.
                                    case 2:
                                        int W1 = image.getWidth(), H1 = image.getHeight();
                                        int edgePixels[];
                                        edgePixels = new int[W1 * H1];
                                        image.getRGB(edgePixels, 0, W1, 0, 0, W1, H1);
                                        for (int y = 0; y < H1; y++) {
                                            for (int x = 0; x < W1; x++) {
                                                int alpha = edgePixels[y * W1 + x] >> 24;
                                                int r = (edgePixels[y * W1 + x] >> 16) & 0xff;
                                                int g = (edgePixels[y * W1 + x] >> 8) & 0xff;
                                                int b = (edgePixels[y * W1 + x]) & 0xff;
                                                int r2, r3;
                                                int g2, g3;
                                                int b2, b3;
                                                if (y + 1 == H1) {
                                                    r2 = 0;
                                                    g2 = 0;
                                                    b2 = 0;
                                                } else {
                                                    r2 = (edgePixels[(y + 1) * W1 + x] >> 16) & 0xff;
                                                    g2 = (edgePixels[(y + 1) * W1 + x] >> 8) & 0xff;
                                                    b2 = (edgePixels[(y + 1) * W1 + x]) & 0xff;
                                                }
                                                if (x + 1 == W1) {
                                                    r3 = 0;
                                                    g3 = 0;
                                                    b3 = 0;
                                                } else {
                                                    r3 = (edgePixels[y * W1 + x + 1] >> 16) & 0xff;
                                                    g3 = (edgePixels[y * W1 + x + 1] >> 8) & 0xff;
                                                    b3 = (edgePixels[y * W1 + x + 1]) & 0xff;
                                                }
                                                // Writes into the same array it reads from. The
                                                // pixels below and to the right are still
                                                // unprocessed when this pixel is computed, because
                                                // the loops run row by row from left to right.
                                                edgePixels[y * W1 + x] = (alpha << 24) | (Math.min(255, (int) (Math.sqrt((r2 - r) * (r2 - r) * 2 + (r3 - r) * (r3 - r)))) << 16) | (Math.min(255, (int) (Math.sqrt((g2 - g) * (g2 - g) * 2 + (g3 - g) * (g3 - g)))) << 8) | Math.min(255, (int) (Math.sqrt((b2 - b) * (b2 - b) * 2 + (b3 - b) * (b3 - b))));
                                            }
                                        }
                                        image = Image.createRGBImage(edgePixels, W1, H1, true);

                                        break;
                                    // The same edge measure subtracted from 255 gives dark lines
                                    // on white: a flat grey-100 area turns 255 inside and 255 -
                                    // 141 = 114 on the last row.
                                    case 3:
                                        W1 = image.getWidth();
                                        H1 = image.getHeight();
                                        edgePixels = new int[W1 * H1];
                                        image.getRGB(edgePixels, 0, W1, 0, 0, W1, H1);
                                        for (int y = 0; y < H1; y++) {
                                            for (int x = 0; x < W1; x++) {
                                                int alpha = edgePixels[y * W1 + x] >> 24;
                                                int r = (edgePixels[y * W1 + x] >> 16) & 0xff;
                                                int g = (edgePixels[y * W1 + x] >> 8) & 0xff;
                                                int b = (edgePixels[y * W1 + x]) & 0xff;
                                                int r2, r3;
                                                int g2, g3;
                                                int b2, b3;
                                                if (y + 1 == H1) {
                                                    r2 = 0;
                                                    g2 = 0;
                                                    b2 = 0;
                                                } else {
                                                    r2 = (edgePixels[(y + 1) * W1 + x] >> 16) & 0xff;
                                                    g2 = (edgePixels[(y + 1) * W1 + x] >> 8) & 0xff;
                                                    b2 = (edgePixels[(y + 1) * W1 + x]) & 0xff;
                                                }
                                                if (x + 1 == W1) {
                                                    r3 = 0;
                                                    g3 = 0;
                                                    b3 = 0;
                                                } else {
                                                    r3 = (edgePixels[y * W1 + x + 1] >> 16) & 0xff;
                                                    g3 = (edgePixels[y * W1 + x + 1] >> 8) & 0xff;
                                                    b3 = (edgePixels[y * W1 + x + 1]) & 0xff;
                                                }
                                                edgePixels[y * W1 + x] = (alpha << 24) | (0xff - Math.min(255, (int) (Math.sqrt((r2 - r) * (r2 - r) * 2 + (r3 - r) * (r3 - r)))) << 16) | (0xff - Math.min(255, (int) (Math.sqrt((g2 - g) * (g2 - g) * 2 + (g3 - g) * (g3 - g)))) << 8) | 0xff - Math.min(255, (int) (Math.sqrt((b2 - b) * (b2 - b) * 2 + (b3 - b) * (b3 - b))));
                                            }
                                        }
                                        image = Image.createRGBImage(edgePixels, W1, H1, true);
                                        break;
                                    // Blur that adds the pixel and seven neighbours (left, right,
                                    // above, below, upper-left, lower-right and lower-left) and
                                    // divides by 8 per channel. It reads smoothSource and writes
                                    // smoothed, so already-blurred pixels never feed their
                                    // neighbours.
                                    case 4:
                                        W1 = image.getWidth();
                                        H1 = image.getHeight();
                                        int smoothSource[];
                                        int smoothed[];
                                        smoothSource = new int[W1 * H1];
                                        smoothed = new int[W1 * H1];
                                        image.getRGB(smoothSource, 0, W1, 0, 0, W1, H1);
                                        System.arraycopy(smoothSource, 0, smoothed, 0, smoothed.length); // the border keeps its pixels
                                        // Starting at 1 and stopping at W1-2 and H1-2 keeps every
                                        // neighbour index inside the array.
                                        for (int x = 1; x < W1 - 1; x++) {
                                            for (int y = 1; y < H1 - 1; y++) {
                                                int alpha = smoothSource[y * W1 + x] >> 24;
                                                int r = (smoothSource[y * W1 + x] >> 16) & 0xff;
                                                int g = (smoothSource[y * W1 + x] >> 8) & 0xff;
                                                int b = smoothSource[y * W1 + x] & 0xff;
                                                int r1 = (smoothSource[y * W1 + x - 1] >> 16) & 0xff;
                                                int g1 = (smoothSource[y * W1 + x - 1] >> 8) & 0xff;
                                                int b1 = (smoothSource[y * W1 + x - 1]) & 0xff;
                                                int r2 = (smoothSource[y * W1 + x + 1] >> 16) & 0xff;
                                                int g2 = (smoothSource[y * W1 + x + 1] >> 8) & 0xff;
                                                int b2 = (smoothSource[y * W1 + x + 1]) & 0xff;
                                                int r3 = (smoothSource[(y - 1) * W1 + x] >> 16) & 0xff;
                                                int g3 = (smoothSource[(y - 1) * W1 + x] >> 8) & 0xff;
                                                int b3 = (smoothSource[(y - 1) * W1 + x]) & 0xff;
                                                int r4 = (smoothSource[(y + 1) * W1 + x] >> 16) & 0xff;
                                                int g4 = (smoothSource[(y + 1) * W1 + x] >> 8) & 0xff;
                                                int b4 = (smoothSource[(y + 1) * W1 + x]) & 0xff;
                                                int r5 = (smoothSource[(y - 1) * W1 + x - 1] >> 16) & 0xff;
                                                int g5 = (smoothSource[(y - 1) * W1 + x - 1] >> 8) & 0xff;
                                                int b5 = (smoothSource[(y - 1) * W1 + x - 1]) & 0xff;
                                                int r6 = (smoothSource[(y + 1) * W1 + x + 1] >> 16) & 0xff;
                                                int g6 = (smoothSource[(y + 1) * W1 + x + 1] >> 8) & 0xff;
                                                int b6 = (smoothSource[(y + 1) * W1 + x + 1]) & 0xff;
                                                int r7 = (smoothSource[(y + 1) * W1 + x - 1] >> 16) & 0xff;
                                                int g7 = (smoothSource[(y + 1) * W1 + x - 1] >> 8) & 0xff;
                                                int b7 = (smoothSource[(y + 1) * W1 + x - 1]) & 0xff;

                                                smoothed[y * W1 + x] = ((r + r1 + r2 + r3 + r4 + r5 + r6 + r7) / 8 << 16) + ((g + g1 + g2 + g3 + g4 + g5 + g6 + g7) / 8 << 8) + (b + b1 + b2 + b3 + b4 + b5 + b6 + b7) / 8 + (alpha << 24);
                                            }
                                        }
                                        image = Image.createRGBImage(smoothed, W1, H1, true);
                                        repaint();
                                        break;
                                    // Compares each pixel with its right neighbour. If their
                                    // channel averages differ by more than 50, the pixel is pushed
                                    // 25% further from the neighbour, then lightened by 20 if it
                                    // is the brighter one or darkened by 20 if it is the darker;
                                    // otherwise it is kept.
                                    case 5: {
                                        // Sharpen

                                        int W2 = image.getWidth();
                                        int H2 = image.getHeight();
                                        int sharpenSource[] = new int[W2 * H2];
                                        int sharpened[] = new int[W2 * H2];
                                        image.getRGB(sharpenSource, 0, W2, 0, 0, W2, H2);
                                        System.arraycopy(sharpenSource, 0, sharpened, 0, sharpened.length); // the last column keeps its pixels

                                        // x stops one column short because each pixel reads its
                                        // right neighbour.
                                        for (int x = 0; x < W2 - 1; x++) {
                                            for (int y = 0; y < H2; y++) {
                                                int alpha = sharpenSource[y * W2 + x] >> 24;
                                                int r = (sharpenSource[y * W2 + x] >> 16) & 0xff;
                                                int g = (sharpenSource[y * W2 + x] >> 8) & 0xff;
                                                int b = sharpenSource[y * W2 + x] & 0xff;
                                                int R = (sharpenSource[y * W2 + x + 1] >> 16) & 0xff;
                                                int G = (sharpenSource[y * W2 + x + 1] >> 8) & 0xff;
                                                int B = sharpenSource[y * W2 + x + 1] & 0xff;
                                                // tintB holds the green result and tintG the blue;
                                                // they are packed into the green and blue positions
                                                // below, so the output channels match the input.
                                                int tintR = r + (int) (0.25 * (r - R));
                                                int tintB = g + (int) (0.25 * (g - G));
                                                int tintG = b + (int) (0.25 * (b - B));
                                                // Example: a pixel averaging 200 beside one
                                                // averaging 100 gives a difference of 100, which is
                                                // over 50 and positive, so the pixel is brightened.
                                                int difference = (r + g + b) / 3 - (R + G + B) / 3;
                                                if (Math.abs(difference) > 50) {
                                                    if (difference > 0) {
                                                        sharpened[y * W2 + x] = (brighten(tintR, 20) << 16) + (brighten(tintB, 20) << 8) + brighten(tintG, 20) + (alpha << 24);
                                                    } else {
                                                        sharpened[y * W2 + x] = (darken(tintR, 20) << 16) + (darken(tintB, 20) << 8) + darken(tintG, 20) + (alpha << 24);
                                                    }
                                                } else {
                                                    sharpened[y * W2 + x] = (r << 16) + (g << 8) + b + (alpha << 24);
                                                }
                                            }
                                        }
                                        image = Image.createRGBImage(sharpened, W2, H2, true);
                                        break;
                                    }
                                    // Brightens: any channel above 245 becomes 255, and the
                                    // branches cover all eight combinations of channels above 245.
                                    // When no channel exceeds 245, all three gain 10:
                                    // (100,200,240) becomes (110,210,250).
                                    case 6: {
                                        // Brightness

                                        int W3 = image.getWidth();
                                        int H3 = image.getHeight();
                                        int brightened[] = new int[W3 * H3];
                                        image.getRGB(brightened, 0, W3, 0, 0, W3, H3);
                                        for (int i = 0; i < brightened.length; i++) {
                                            int alpha = brightened[i] >> 24;
                                            int r = (brightened[i] >> 16) & 0xff;
                                            int g = (brightened[i] >> 8) & 0xff;
                                            int b = brightened[i] & 0xff;
                                            if (r <= 245 && g <= 245 && b <= 245) {
                                                brightened[i] = ((r + 10) << 16) + ((g + 10) << 8) + (b + 10) + (alpha << 24);
                                            } else if (r > 245 && g <= 245 && b <= 245) {
                                                brightened[i] = 0xff0000 + ((g + 10) << 8) + (b) + (alpha << 24);
                                            } else if (r > 245 && g > 245 && b <= 245) {
                                                brightened[i] = (b) + 0xffff00 + (alpha << 24);
                                            } else if (r > 245 && g > 245 && b > 245) {
                                                brightened[i] = 0xffffff + (alpha << 24);
                                            } else if (r <= 245 && g > 245 && b <= 245) {
                                                brightened[i] = ((r + 10) << 16) + 0xff00 + (b) + (alpha << 24);
                                            } else if (r <= 245 && g > 245 && b > 245) {
                                                brightened[i] = ((r + 10) << 16) + 0xffff + (alpha << 24);
                                            } else if (r <= 245 && g <= 245 && b > 245) {
                                                brightened[i] = ((r + 10) << 16) + ((g + 10) << 8) + 0xff + (alpha << 24);
                                            } else if (r > 245 && g <= 245 && b > 245) {
                                                brightened[i] = 0xff00ff + ((g + 10) << 8) + (alpha << 24);
                                            }

                                        }
                                        image = Image.createRGBImage(brightened, W3, H3, true);
                                        break;
                                    }
                                    // Darkens each channel by 10 and sets channels under 10 to 0:
                                    // (5,40,200) becomes (0,30,190). The first chain handles red ≥
                                    // 10 and the second red < 10, so together they cover all eight
                                    // cases.
                                    case 7: {
                                        // Shadow

                                        int W3 = image.getWidth();
                                        int H3 = image.getHeight();
                                        int shadowed[] = new int[W3 * H3];
                                        image.getRGB(shadowed, 0, W3, 0, 0, W3, H3);
                                        for (int i = 0; i < shadowed.length; i++) {
                                            int alpha = shadowed[i] >> 24;
                                            int r = (shadowed[i] >> 16) & 0xff;
                                            int g = (shadowed[i] >> 8) & 0xff;
                                            int b = shadowed[i] & 0xff;
                                            if (r >= 10 && g >= 10 && b >= 10) {
                                                shadowed[i] = ((r - 10) << 16) + ((g - 10) << 8) + (b - 10) + (alpha << 24);
                                            } else if (r >= 10 && g >= 10 && b < 10) {
                                                shadowed[i] = ((r - 10) << 16) + ((g - 10) << 8) + (alpha << 24);
                                            } else if (r >= 10 && g < 10 && b >= 10) {
                                                shadowed[i] = ((r - 10) << 16) + ((b - 10)) + (alpha << 24);
                                            } else if (r >= 10 && g < 10 && b < 10) {
                                                shadowed[i] = ((r - 10) << 16) + (alpha << 24);
                                            }
                                            if (r < 10 && g >= 10 && b >= 10) {
                                                shadowed[i] = ((g - 10) << 8) + (b - 10) + (alpha << 24);
                                            } else if (r < 10 && g >= 10 && b < 10) {
                                                shadowed[i] = ((g - 10) << 8) + (alpha << 24);
                                            } else if (r < 10 && g < 10 && b >= 10) {
                                                shadowed[i] = ((b - 10)) + (alpha << 24);
                                            } else if (r < 10 && g < 10 && b < 10) {
                                                shadowed[i] = (alpha << 24);
                                            }
                                        }
                                        image = Image.createRGBImage(shadowed, W3, H3, true);
                                        break;
                                    }
                                    // Emboss against the right-hand neighbour: each channel
                                    // becomes r - R + 127, clamped to 0–255. Equal neighbours give
                                    // mid-grey 127, and a bright pixel beside a dark one gives a
                                    // light value.
                                    case 8: {
                                        // Relief

                                        int W3 = image.getWidth();
                                        int H3 = image.getHeight();
                                        int reliefSource[] = new int[W3 * H3];
                                        int relief[] = new int[W3 * H3];
                                        image.getRGB(reliefSource, 0, W3, 0, 0, W3, H3);
                                        // x stops one column short because the right neighbour is
                                        // read; the column after the loop gets its own value.
                                        for (int x = 0; x < W3 - 1; x++) {
                                            for (int y = 0; y < H3; y++) {
                                                int alpha = reliefSource[y * W3 + x] >> 24;
                                                int r = (reliefSource[y * W3 + x] >> 16) & 0xff;
                                                int g = (reliefSource[y * W3 + x] >> 8) & 0xff;
                                                int b = reliefSource[y * W3 + x] & 0xff;
                                                int R = (reliefSource[y * W3 + x + 1] >> 16) & 0xff;
                                                int G = (reliefSource[y * W3 + x + 1] >> 8) & 0xff;
                                                int B = reliefSource[y * W3 + x + 1] & 0xff;
                                                int tintR = Math.max(0, Math.min(255, r - R + 127));
                                                int tintG = Math.max(0, Math.min(255, g - G + 127));
                                                int tintB = Math.max(0, Math.min(255, b - B + 127));
                                                relief[y * W3 + x] = (tintR << 16) + (tintG << 8) + tintB + (alpha << 24);
                                            }
                                        }
                                        for (int y = 0; y < H3; y++) {
                                            // >>> 24 << 24 keeps only the alpha byte, and 0x888888
                                            // supplies a fixed grey.
                                            relief[y * W3 + W3 - 1] = (reliefSource[y * W3 + W3 - 1] >>> 24 << 24) + 0x888888; // the last column, which has no right neighbour
                                        }
                                        image = Image.createRGBImage(relief, W3, H3, true);

                                        repaint();

                                        break;
                                    }
                                    // Black-and-white threshold; binarize repaints by itself.
                                    case 9:
                                        binarize();
                                        break;
                                    // Pixelates by shrinking and then enlarging again: with
                                    // pixelScale 5, a 200×100 image becomes 40×20 and then
                                    // 200×100.
                                    case 10:
                                        int scaleX = pixelScale;
                                        int W4 = image.getWidth();
                                        int H4 = image.getHeight();
                                        image = midlet.resizeImage(image, W4 / scaleX, H4 / scaleX);
                                        image = midlet.resizeImage(image, W4, H4);
                                        repaint();
                                        break;
                                    case 11:
                                        image = applyGradientFade(image, 0, 255, 0);
                                        break;

                                }
                            }
                            break;
                        // **** Settings sub-menu ****
                        case 3: {
                            // Settings: row 0 opens the brush opacity form with threshold. Rows
                            // 1–3 open ColorPickerCanvas for the background, foreground and panel
                            // colours, with 1, 2 and 3 as the last argument.
                            if (submenuOpen) {
                                switch (submenuIndex) {
                                    case 0: {
                                        // Show brush opacity value

                                        BrushOpacityForm form = new BrushOpacityForm(midlet, this, threshold, Mobil_Photoshop.getDisplay(midlet));
                                        form.showGaugeForm();

                                        break;
                                    }

                                    // The background picker is given alpha, the foreground picker
                                    // threshold, and the panel picker panelAlpha.
                                    case 1: {
                                        ColorPickerCanvas form = new ColorPickerCanvas(midlet, this, backgroundRed, backgroundGreen, backgroundBlue, alpha, Mobil_Photoshop.getDisplay(midlet), 1);
                                        form.showCanvas();
                                        break;
                                    }

                                    case 2: {
                                        ColorPickerCanvas form = new ColorPickerCanvas(midlet, this, accentRed, accentGreen, accentBlue, threshold, Mobil_Photoshop.getDisplay(midlet), 2);
                                        form.showCanvas();
                                        break;
                                    }

                                    case 3: {
                                        ColorPickerCanvas form = new ColorPickerCanvas(midlet, this, panelRed, panelGreen, panelBlue, panelAlpha, Mobil_Photoshop.getDisplay(midlet), 3);
                                        form.showCanvas();
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        // **** Application sub-menu ****
                        case 4:
                            if (submenuOpen) {
                                switch (submenuIndex) {
                                    case 0:
                                        Image logo = null;
                                        // If the logo fails to load, setAlert is skipped and
                                        // whatever alert the MIDlet already holds is shown.
                                        try {
                                            logo = Image.createImage("/wapmy_logo.jpg");
                                            Mobil_Photoshop.setAlert(midlet, new Alert("About", "Author: Lin Wei Translator: Budi         Thanks to K.R.7", logo, AlertType.CONFIRMATION));
                                            Mobil_Photoshop.getAlert(midlet).setTimeout(Alert.FOREVER);
                                        } catch (Exception e) {
                                        }
                                        // The second argument makes this canvas the screen shown
                                        // once the alert is dismissed.
                                        Mobil_Photoshop.getDisplay(midlet).setCurrent(Mobil_Photoshop.getAlert(midlet), this);
                                        break;
                                    // Row 1 calls openWebsite on the MIDlet.
                                    case 1:
                                        midlet.openWebsite();
                                        break;
                                }
                            }
                            break;
                        // **** Exit sub-menu ****
                        case 5:
                            // The exit entry acts directly on FIRE, whether or not a submenu is
                            // open.
                            midlet.notifyDestroyed();
                            midlet.destroyApp(true);
                            break;
                    }
                    // Сброс значений...
                    menuOpen = false;
                    // Shared reset after any FIRE: closes the menu and submenu, zeroes both
                    // indices and drops the cached panel images, so the next opening starts on the
                    // first entry.
                    submenuOpen = false;
                    menuY = (getHeight() / 2) + 4;
                    menuIndex = 0;
                    submenuIndex = 0;
                    popupImage = null;
                    submenuImage = null;
                    break;
            }
            // One repaint for every key pressed while the main menu is open, whether or not the
            // switch matched.
            repaint();
            return;
        } else if ((mode == 0 || mode == 1 || mode == 2) && !menuOpen && filterMenuOpen) {

            // Filter menu open: -1 and -2 move the highlight with wrap-around at the current
            // level, and -6 closes everything. -3 opens the submenu, which appears to the left,
            // and -4 returns to the top level, both starting again at the first submenu row. -5
            // opens the submenu or runs the selected item.
            if (keyCode == -1) {

                if (!filterSubmenuOpen) {
                    filterIndex--;
                    if (filterIndex < 0) {
                        filterIndex = (filterList.length - 1);
                    }

                } else if (filterSubmenuOpen) {

                    filterSubmenuIndex--;
                    if (filterSubmenuIndex < 0) {
                        filterSubmenuIndex = (filterList[filterIndex].getSlotCount() - 1);
                    }
                }

            } else if (keyCode == -2) {

                if (!filterSubmenuOpen) {
                    filterIndex++;
                    if (filterIndex > filterList.length - 1) {
                        filterIndex = 0;
                    }
                } else if (filterSubmenuOpen) {
                    filterSubmenuIndex++;
                    if (filterSubmenuIndex > (filterList[filterIndex].getSlotCount() - 1)) {
                        filterSubmenuIndex = 0;
                    }
                }
            } else if (keyCode == -6) {

                // Closes both filter levels and resets both indices.
                filterMenuOpen = false;
                filterSubmenuOpen = false;
                filterIndex = 0;
                filterSubmenuIndex = 0;
            } else if (keyCode == -3) {

                filterSubmenuOpen = true;
                filterSubmenuIndex = 0;
            } else if (keyCode == -4) {

                filterSubmenuOpen = false;
                filterSubmenuIndex = 0;

            } else if (keyCode == -5) {

                // Центр
                if (!filterSubmenuOpen) {

                    // At the top level the centre key only opens the submenu; actions run only
                    // from inside one.
                    if (filterList[filterIndex].hasSlots) {
                        filterSubmenuOpen = true;
                    }
                } else if (filterSubmenuOpen) {

                    // Инструменты
                    if (filterIndex == 0) {

                        // Each tools row opens its own screen with this canvas. Rows 5 and 6 share
                        // RandomColorScreen and rows 7 and 8 share WaveCanvas, told apart by the
                        // last argument.
                        switch (filterSubmenuIndex) {

                            case 0: {
                                LineEditCanvas form = new LineEditCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet));
                                form.show();
                                break;
                            }

                            case 1: {
                                SelectionCanvas form = new SelectionCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet));
                                form.show();
                                break;
                            }

                            case 2: {
                                TextOverlayCanvas form = new TextOverlayCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet));
                                form.showTextForm();
                                break;
                            }

                            case 3: {
                                PieceSelectCanvas form = new PieceSelectCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet));
                                form.show();
                                break;
                            }

                            case 4: {
                                CropCanvas form = new CropCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet));
                                form.show();
                                break;
                            }

                            case 5: {
                                RandomColorScreen form = new RandomColorScreen(midlet, this, Mobil_Photoshop.getDisplay(midlet), 0);
                                form.showForm();
                                break;
                            }

                            case 6: {
                                RandomColorScreen form = new RandomColorScreen(midlet, this, Mobil_Photoshop.getDisplay(midlet), 1);
                                form.showForm();
                                break;
                            }

                            case 7: {
                                WaveCanvas form = new WaveCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet), 1);
                                form.show();
                                break;
                            }

                            case 8: {
                                WaveCanvas form = new WaveCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet), 2);
                                form.show();
                                break;
                            }

                            case 9: {
                                RotateCanvas form = new RotateCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet));
                                form.show();
                                break;
                            }

                            case 10: {
                                CircleCanvas form = new CircleCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet));
                                form.show();
                                break;
                            }

                        }

                    } else if (filterIndex == 1) {

                        // Rows 0 and 1 double the image by mirroring it beside or below itself;
                        // rows 2 and 3 open separate screens.
                        switch (filterSubmenuIndex) {

                            case 0: {
                                image = mirrorX(image);
                                break;
                            }
                            case 1: {
                                image = mirrorY(image);
                                break;
                            }
                            case 2: {
                                FadeCanvas form = new FadeCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet));
                                form.showCanvas();
                                break;
                            }
                            case 3: {
                                ReflectionCanvas form = new ReflectionCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet));
                                form.show();
                                break;
                            }

                        }

                    } else if (filterIndex == 2) {

                        // Rows 0–3 fade alpha from the top, bottom, left and right edges through
                        // applyGradientFade sides 0–3. Rows 4 and 5 go through the MIDlet's
                        // TransparentAround with 0 or 1, and row 6 randomises alpha.
                        switch (filterSubmenuIndex) {

                            case 0: {

                                image = applyGradientFade(image, 0, 255, 0);
                                break;
                            }

                            case 1: {

                                image = applyGradientFade(image, 1, 255, 1);
                                break;
                            }

                            case 2: {

                                image = applyGradientFade(image, 2, 255, 2);
                                break;
                            }

                            case 3: {

                                image = applyGradientFade(image, 3, 255, 3);
                                break;
                            }

                            case 4: {

                                image = midlet.TransparentAround(image, 0);
                                break;
                            }

                            case 5: {

                                image = midlet.TransparentAround(image, 1);
                                break;
                            }
                            case 6: {

                                image = addNoise(image);
                                break;
                            }
                        }

                    } else if (filterIndex == 3) {

                        // Rows 0–2 keep only the red, green or blue channel respectively.
                        switch (filterSubmenuIndex) {

                            case 0: {
                                image = extractChannel(image, 1);
                                break;
                            }

                            case 1: {
                                image = extractChannel(image, 2);
                                break;
                            }

                            case 2: {
                                image = extractChannel(image, 3);
                                break;
                            }

                        }

                    } else if (filterIndex == 4) {

                        // The rows open transform, scale and warp screens in pairs, each pair told
                        // apart by its last argument.
                        switch (filterSubmenuIndex) {

                            case 0: {
                                ImageTransformCanvas warpForm = new ImageTransformCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet), 0);
                                warpForm.show();
                                break;
                            }

                            case 1: {
                                ImageTransformCanvas form = new ImageTransformCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet), 1);
                                form.show();
                                break;
                            }

                            case 2: {
                                ImageScaleCanvas form = new ImageScaleCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet), 1);
                                form.showCanvas();
                                break;
                            }

                            case 3: {
                                ImageScaleCanvas form = new ImageScaleCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet), 2);
                                form.showCanvas();
                                break;
                            }

                            case 4: {
                                WarpPreviewCanvas form = new WarpPreviewCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet), 1);
                                form.showOnDisplay();
                                break;
                            }

                            case 5: {
                                WarpPreviewCanvas form = new WarpPreviewCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet), 2);
                                form.showOnDisplay();
                                break;
                            }

                        }
                    } else if (filterIndex == 5) {

                        // Row 0 opens the drawing screen; row 1 only shows an information alert
                        // that returns to this canvas.
                        switch (filterSubmenuIndex) {

                            case 0: {
                                DrawCanvas drawForm = new DrawCanvas(midlet, this, Mobil_Photoshop.getDisplay(midlet), 1);
                                drawForm.activate();
                                break;
                            }

                            case 1: {
                                String str = "Sorry, this feature not perfect, follow up version.";
                                Alert alert = new Alert("Tip!", str, null, AlertType.INFO);
                                alert.setTimeout(Alert.FOREVER);
                                Mobil_Photoshop.getDisplay(midlet).setCurrent(alert, this);
                                break;
                            }

                        }
                    }
                    // Сброс..
                    filterIndex = 0;
                    // After any action from a submenu, the filter menu closes and both indices
                    // reset, so the next opening starts on the first row.
                    filterSubmenuIndex = 0;
                    filterMenuOpen = false;
                    filterSubmenuOpen = false;
                }
            }
            // One repaint for every key while the filter menu is open.
            repaint();
        }
    }
}
