/*
 * Loads the game's images and sprite sheets into static fields in phases (core, HUD, menu and
 * in-game), records their measured sizes, and releases phases by clearing references and
 * requesting garbage collection. loadGameResources also pre-renders tall strip images from the
 * tile sheet, filling them with the colour held in GameState.backgroundColor. The drawing helpers
 * build on these fields: nine-slice windows and header bars, bitmap digit strings, corner hit
 * tests, and word-wrapped markup text that is scrolled by keys or by dragging. Some calls must
 * come first: setScreenMetrics before loadGameResources, because the tile size drives the strip
 * sizes and tileStep; selectDigitFont before drawDigits; and wrapText before the text draw and
 * scroll methods.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All state is static, so every caller shares one set of loaded images, and each load method
 * overwrites whatever references the previous call left.
 */
public final class GameResources
{
    /**
     * Set by setScreenMetrics to -20, 40 or 60 for three specific screen sizes; every other size
     * leaves the previous value, which starts at 0.
     */
    static int screenOffsetY = 0;

    /**
     * Starts at 1 rather than 0, so the divisions at the end of setScreenMetrics still work when
     * the screen size matches none of the listed cases.
     */
    static int tileWidth = 1;

    static int tileHeight = 1;

    static int tileSpacing = 0;

    /**
     * Height of the num1 digit sheet, measured once in loadHudImages.
     */
    public static int digitFontHeight;

    public static Image digitFont0;

    public static Image digitFont1;

    private static Image digitFont2;

    private static Image digitFont3;

    private static Image digitFont4;

    /**
     * Sheet chosen by selectDigitFont. Its glyphs sit side by side in one row, and drawDigits
     * clips out one cell at a time.
     */
    private static Image activeDigitFont;

    /**
     * Characters in the same order as the glyph cells of the active sheet, so a character's index
     * in this string is its cell number.
     */
    private static String digitGlyphs;

    private static int digitGlyphCount;

    /**
     * Width of one glyph cell: the sheet width divided by digitGlyphCount.
     */
    public static int digitWidth;

    public static int activeDigitHeight;

    /**
     * Sixteen strips, each one tile wide and eight tiles tall. The array is allocated in the
     * static initializer and repainted by buildSkyTiles.
     */
    public static Image[] skyTiles;

    /**
     * 128 tile-sheet frame numbers, eight consecutive entries per sky strip, indexed as strip * 8
     * + row.
     */
    private static int[] skyTileFrames;

    /**
     * Three strips, each three tiles tall, painted by buildBlockTiles.
     */
    public static Image[] blockTiles;

    /**
     * Nine frame numbers, three consecutive entries per block strip, indexed as strip * 3 + row.
     */
    private static int[] blockTileFrames;

    /**
     * Six solid-colour strips, each seven tiles tall, painted by buildFillTiles.
     */
    public static Image[] fillTiles;

    public static Image pillarImage;

    public static int pillarWidth;

    public static int pillarHeight;

    /**
     * Shared tile sheet. The strip builders change its frame and position, so every painter sets
     * both before calling paint.
     */
    public static Sprite tileSprite;

    public static Image birdImage;

    /**
     * Mutable image the size of the screen, created in loadGameResources and cleared in
     * releaseGameImages.
     */
    public static Image backBuffer;

    private static Image lamp1Image;

    private static Image lamp2Image;

    /**
     * drawOverlay centres this image on a black screen whenever it is non-null.
     */
    public static Image overlayImage;

    public static Image backImage;

    public static int backWidth;

    private static int backHeight;

    /**
     * Half the screen height minus the back image's height, which puts the image's bottom edge on
     * the screen's vertical middle.
     */
    public static int backOffsetY;

    public static Sprite playerSprite;

    public static int playerWidth;

    public static int playerHeight;

    public static Sprite shadowSprite;

    private static Sprite chimneySprite;

    private static Image chimneyImage;

    public static Sprite flagSprite2;

    public static Sprite flagSprite1;

    public static int flagHeight;

    public static Image plotImage;

    public static int plotWidth;

    public static int plotHeight;

    public static Sprite particleSprite;

    public static Sprite giftSprite;

    public static int giftWidth;

    public static int giftHeight;

    public static Sprite lootSprite;

    public static Image pauseImage;

    public static int pauseWidth;

    public static int pauseHeight;

    public static Sprite birdFlightSprite;

    public static int birdFlightWidth;

    public static int birdFlightHeight;

    private static Sprite menuSprite;

    private static int menuWidth;

    public static Sprite icicleSprite;

    public static int icicleWidth;

    public static int icicleHeight;

    private static Sprite clockSprite;

    private static int clockWidth;

    private static int clockHeight;

    private static Sprite goSprite;

    /**
     * Width of three tiles, computed in loadGameResources from the tileWidth that setScreenMetrics
     * chose.
     */
    public static int tileStep;

    /**
     * Number of text lines that fit in the height given to wrapText. scrollTextDown uses it to
     * clamp scrollIndex.
     */
    public static int visibleRowCount;

    /**
     * Tile columns across the screen plus two.
     */
    public static int visibleColumnCount;

    public static Image tagImage;

    public static int tagWidth;

    private static int tagHeight;

    /**
     * Vertical offset that centres the tag image inside a band three tiles high.
     */
    public static int tagY;

    public static int tagX;

    public static int screenRows;

    public static Image hudIcon1Image;

    public static Image hudIcon3Image;

    public static Sprite hudIcon4Sprite;

    public static Image hudIcon5Image;

    public static Image hudIcon6Image;

    public static Image hudIcon7Image;

    public static Image hudIcon8Image;

    public static Image hudIcon9Image;

    public static Image hudIcon10Image;

    public static Image hudIcon11Image;

    public static Image hudIcon12Image;

    public static Image hudIcon13Image;

    public static Image hudIcon16Image;

    /**
     * Its height sets the size of the touch zones tested by isInBottomRightCorner and
     * isInBottomLeftCorner.
     */
    public static Image cornerButtonImage;

    public static Image hudIcon19Image;

    private static Sprite windowSprite;

    /**
     * Size of one of the nine frames in win.png. drawWindow steps by it along both axes.
     */
    private static int windowTileWidth;

    public static int windowTileHeight;

    private static Sprite upWinSprite;

    private static int upWinTileWidth;

    public static int upWinTileHeight;

    /**
     * Screen width minus 10, computed in loadHudImages and used by drawScoreBar as the window
     * width.
     */
    public static int windowWidth;

    public static Image handImage;

    public static int handWidth;

    public static int handHeight;

    public static Image p1Image;

    public static Image p2Image;

    public static Image p3Image;

    public static int p2Height;

    public static Sprite arrowLeftSprite;

    public static int arrowLeftWidth;

    public static int arrowLeftHeight;

    public static Sprite arrowUpSprite;

    public static int arrowUpWidth;

    public static int arrowUpHeight;

    public static Image moneyIconImage;

    public static int moneyIconWidth;

    public static int moneyIconHeight;

    public static Image moneySmallImage;

    public static int moneySmallWidth;

    public static Image infiImage;

    public static Image[] shapeImages;

    public static Image[] nameImages;

    public static Image lockImage;

    public static int lockWidth;

    public static int lockHeight;

    public static Image checkImage;

    public static int checkWidth;

    public static int checkHeight;

    public static Image envImage;

    public static int envWidth;

    public static Image helmetImage;

    public static Image money1Image;

    public static Image money2Image;

    public static Image boosterImage;

    public static int boosterWidth;

    public static Sprite birdSprite;

    public static Image ghostImage;

    public static int ghostWidth;

    public static int ghostHeight;

    public static Image liftImage;

    private static Image splashImage;

    public static Image antennaImage;

    public static int antennaHeight;

    public static Image spareImage;

    public static Sprite catSprite;

    public static Image upArrowImage;

    public static Image downArrowImage;

    public static Image billboardImage;

    public static int billboardHeight;

    public static Image poleImage;

    public static int poleWidth;

    public static int poleHeight;

    public static Image p1FanImage;

    public static Image p2FanImage;

    public static Image p3FanImage;

    /**
     * Same Vector object as the formatter's line list. When the text was non-empty, its last two
     * elements are the space-count and markup-width strings, so the number of visible lines is
     * size() - 2.
     */
    public static Vector textLines = null;

    /**
     * Y position of the drag anchor. dragScroll moves it only when a scroll step is taken, so
     * small moves add up until they reach one line height.
     */
    private static int touchY;

    /**
     * Index of the first wrapped line drawn. It runs from 0 to the line count minus
     * visibleRowCount.
     */
    static int scrollIndex = 0;

    /**
     * Width passed to wrapText. Lines wrap at this width minus 10.
     */
    private static int textX = 0;

    /**
     * Height passed to wrapText. It is the drawing height for the text and the base for
     * textPaddingTop.
     */
    private static int textY = 0;

    /**
     * Top padding that centres the wrapped lines vertically. It is negative when the text is
     * taller than textY.
     */
    private static int textPaddingTop = 0;

    /**
     * Loads the splash, clock and corner-button images. Any exception ends the loading silently,
     * so fields after the failing load keep their earlier values, which are null on a first run.
     * drawSplash checks its image for null for this reason.
     */
    public static void loadCoreImages()
    {
        try
        {
            splashImage = ImageLoader.load("/s2.png");
            clockSprite = ImageLoader.load("/hodiny.png", 2, 1);
            clockWidth = clockSprite.getWidth();
            clockHeight = clockSprite.getHeight();
            cornerButtonImage = ImageLoader.load("/i18.png");
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Loads the HUD icons, the window and header sheets, and the hand, money and arrow images,
     * then derives windowWidth. This method has no try block, unlike loadCoreImages. Display.width
     * must already hold the screen width.
     */
    public static void loadHudImages()
    {
        digitFont0 = ImageLoader.load("/num1.png");
        digitFontHeight = digitFont0.getHeight();
        hudIcon1Image = ImageLoader.load("/i1.png");
        ImageLoader.load("/i2.png");
        hudIcon3Image = ImageLoader.load("/i3.png");
        // Calls that pass two numbers return a Sprite sheet of several frames. The nine frames of
        // win.png are addressed as 0 to 8 by drawWindow.
        hudIcon4Sprite = ImageLoader.load("/i4.png", 2, 1);
        hudIcon5Image = ImageLoader.load("/i5.png");
        hudIcon6Image = ImageLoader.load("/i6.png");
        hudIcon7Image = ImageLoader.load("/i7.png");
        hudIcon8Image = ImageLoader.load("/i8.png");
        hudIcon11Image = ImageLoader.load("/i11.png");
        hudIcon12Image = ImageLoader.load("/i12.png");
        hudIcon16Image = ImageLoader.load("/i16.png");
        windowSprite = ImageLoader.load("/win.png", 3, 3);
        windowTileWidth = windowSprite.getWidth();
        windowTileHeight = windowSprite.getHeight();
        upWinSprite = ImageLoader.load("/upWin.png", 3, 1);
        upWinTileWidth = upWinSprite.getWidth();
        upWinTileHeight = upWinSprite.getHeight();
        handImage = ImageLoader.load("/hand.png");
        handWidth = handImage.getWidth();
        handHeight = handImage.getHeight();
        moneyIconImage = ImageLoader.load("/iMoney.png");
        moneyIconWidth = moneyIconImage.getWidth();
        moneyIconHeight = moneyIconImage.getHeight();
        upArrowImage = ImageLoader.load("/up.png");
        downArrowImage = ImageLoader.load("/dn.png");
        menuSprite = ImageLoader.load("/menu_bck.png", 3, 1);
        menuWidth = menuSprite.getWidth();
        // Example: a screen 240 pixels wide gives windowWidth 230.
        windowWidth = Display.width - 10;
    }

    /**
     * Only asks the JVM to collect garbage. There is no guarantee memory is reclaimed right away.
     */
    public static void collectGarbage()
    {
        System.gc();
    }

    /**
     * Loads the images for the menu screens. The two arrays are created fresh here because
     * releaseMenuImages sets them to null. The 23 shape slots are filled from index 0 to 22.
     */
    public static void loadMenuImages()
    {
        infiImage = ImageLoader.load("/infi.png");
        digitFont1 = ImageLoader.load("/num2.png");
        digitFont2 = ImageLoader.load("/num4.png");
        digitFont3 = ImageLoader.load("/num5.png");
        digitFont4 = ImageLoader.load("/num6.png");
        shapeImages = new Image[23];
        nameImages = new Image[3];
        p1Image = ImageLoader.load("/p1.png");
        p2Image = ImageLoader.load("/p2.png");
        p3Image = ImageLoader.load("/p3.png");
        p2Height = p2Image.getHeight();
        arrowLeftSprite = ImageLoader.load("/imgLRarrow.png", 2, 1);
        arrowLeftWidth = arrowLeftSprite.getWidth();
        arrowLeftHeight = arrowLeftSprite.getHeight();
        hudIcon9Image = ImageLoader.load("/i9.png");
        hudIcon10Image = ImageLoader.load("/i10.png");
        hudIcon13Image = ImageLoader.load("/i13.png");
        // Reloads i16, i11 and i12, replacing the references that loadHudImages stored in the same
        // fields.
        hudIcon16Image = ImageLoader.load("/i16.png");
        arrowUpSprite = ImageLoader.load("/imgUDarrow.png", 2, 1);
        arrowUpWidth = arrowUpSprite.getWidth();
        arrowUpHeight = arrowUpSprite.getHeight();
        shapeImages[0] = ImageLoader.load("/shp_p1.png");
        shapeImages[1] = ImageLoader.load("/shp_p2.png");
        shapeImages[2] = ImageLoader.load("/shp_p3.png");
        shapeImages[3] = ImageLoader.load("/shp_r1.png");
        shapeImages[4] = ImageLoader.load("/shp_r2.png");
        shapeImages[5] = ImageLoader.load("/shp_r3.png");
        shapeImages[6] = ImageLoader.load("/shp_b1.png");
        shapeImages[7] = ImageLoader.load("/shp_b2.png");
        shapeImages[8] = ImageLoader.load("/shp_b3.png");
        shapeImages[9] = ImageLoader.load("/shp_d1.png");
        shapeImages[10] = ImageLoader.load("/shp_d2.png");
        shapeImages[11] = ImageLoader.load("/shp_d3.png");
        shapeImages[12] = ImageLoader.load("/shp_s1.png");
        shapeImages[13] = ImageLoader.load("/shp_s2.png");
        shapeImages[14] = ImageLoader.load("/shp_s3.png");
        shapeImages[15] = ImageLoader.load("/shp_snw.png");
        shapeImages[16] = ImageLoader.load("/shp_grf.png");
        shapeImages[17] = ImageLoader.load("/shp_bird.png");
        shapeImages[18] = ImageLoader.load("/shp_ant.png");
        shapeImages[19] = ImageLoader.load("/shp_cat.png");
        shapeImages[20] = ImageLoader.load("/imgP1.png");
        shapeImages[21] = ImageLoader.load("/imgP2.png");
        shapeImages[22] = ImageLoader.load("/imgP3.png");
        moneySmallImage = ImageLoader.load("/iMoneySm.png");
        moneySmallWidth = moneySmallImage.getWidth();
        lockImage = ImageLoader.load("/lck.png");
        lockWidth = lockImage.getWidth();
        lockHeight = lockImage.getHeight();
        checkImage = ImageLoader.load("/check.png");
        checkWidth = checkImage.getWidth();
        checkHeight = checkImage.getHeight();
        nameImages[0] = ImageLoader.load("/name1.png");
        nameImages[1] = ImageLoader.load("/name2.png");
        nameImages[2] = ImageLoader.load("/name3.png");
        hudIcon11Image = ImageLoader.load("/i11.png");
        hudIcon12Image = ImageLoader.load("/i12.png");
        envImage = ImageLoader.load("/env.png");
        envWidth = envImage.getWidth();
    }

    /**
     * Clears the menu-only references so their images can be collected. shapeImages and nameImages
     * stay null until loadMenuImages runs again.
     */
    public static void releaseMenuImages()
    {
        p1Image = null;
        p2Image = null;
        p3Image = null;
        arrowUpSprite = null;
        arrowLeftSprite = null;
        shapeImages = null;
        nameImages = null;
        System.gc();
    }

    /**
     * Loads everything the game screen draws for the zero-based playerIndex. File names use
     * playerIndex + 1, so index 0 loads player1.png, helmet1.png and so on. tileSprite and
     * GameState.backgroundColor are set before the three strip builders run, because the builders
     * paint from that sheet and fill with that colour.
     */
    public static void loadGameResources(int playerIndex)
    {
        DebugLog.enter("> Resources.loadGameResources()");
        p1FanImage = ImageLoader.load("/p1fan.png");
        p2FanImage = ImageLoader.load("/p2fan.png");
        p3FanImage = ImageLoader.load("/p3fan.png");
        playerSprite = ImageLoader.load("/player" + (playerIndex + 1) + ".png", 4, 1);
        playerWidth = playerSprite.getWidth();
        playerHeight = playerSprite.getHeight();
        helmetImage = ImageLoader.load("/helmet" + (playerIndex + 1) + ".png");
        boosterImage = ImageLoader.load("/shp_r" + (playerIndex + 1) + ".png");
        ghostImage = ImageLoader.load("/shp_b" + (playerIndex + 1) + ".png");
        boosterWidth = boosterImage.getWidth();
        ghostWidth = ghostImage.getWidth();
        ghostHeight = ghostImage.getHeight();
        // Example: index 0 gives bird1, index 1 gives bird2, and index 2 gives 3 > 2, which falls
        // back to bird1.
        int birdIndex = playerIndex + 1 > 2 ? 1 : playerIndex + 1;
        birdSprite = ImageLoader.load("/bird" + birdIndex + ".png", 3, 1);
        liftImage = ImageLoader.load("/shp_d3.png");
        digitFont0 = ImageLoader.load("/num1.png");
        digitFont1 = ImageLoader.load("/num2.png");
        tileSprite = ImageLoader.load("/tiles2.png", 10, 3);
        money1Image = ImageLoader.load("/money1.png");
        money2Image = ImageLoader.load("/money2.png");
        // Needs Display.width and Display.height to already hold the screen size.
        backBuffer = Image.createImage(Display.width, Display.height);
        backImage = ImageLoader.load("/back.png");
        backWidth = backImage.getWidth();
        backHeight = backImage.getHeight();
        int[] pixels = new int[backWidth];
        // Per the MIDP getRGB signature, this copies the single pixel at column 10 of the back
        // image's bottom row into pixels[0].
        backImage.getRGB(pixels, 0, backWidth, 10, backHeight - 1, 1, 1);
        GameState.backgroundColor = pixels[0];
        // buildSkyTiles and buildBlockTiles fill their strips with GameState.backgroundColor as it
        // stands after this line.
        GameState.backgroundColor = 9093695;
        // Example: with Display.height 320 and backHeight 100, the offset is 160 - 100 = 60.
        backOffsetY = (Display.height >> 1) - backHeight;
        shadowSprite = ImageLoader.load("/tien.png", 3, 1);
        lamp1Image = ImageLoader.load("/lamp1.png");
        lamp2Image = ImageLoader.load("/lamp2.png");
        birdImage = ImageLoader.load("/vtak.png");
        chimneySprite = ImageLoader.load("/komin1.png", 3, 1);
        chimneyImage = ImageLoader.load("/komin2.png");
        goSprite = ImageLoader.load("/goIco.png", 2, 1);
        poleImage = ImageLoader.load("/tycka.png");
        poleWidth = poleImage.getWidth();
        poleHeight = poleImage.getHeight();
        flagSprite2 = ImageLoader.load("/vlajka2.png", 4, 1);
        flagSprite1 = ImageLoader.load("/vlajka1.png", 4, 1);
        flagHeight = flagSprite1.getHeight();
        giftSprite = ImageLoader.load("/darceky.png", 2, 1);
        giftWidth = giftSprite.getWidth();
        giftHeight = giftSprite.getHeight();
        lootSprite = ImageLoader.load("/loot.png", 2, 1);
        pauseImage = ImageLoader.load("/pause.png");
        pauseWidth = pauseImage.getWidth();
        pauseHeight = pauseImage.getHeight();
        birdFlightSprite = ImageLoader.load("/birdFlight.png", 9, 1);
        birdFlightWidth = birdFlightSprite.getWidth();
        birdFlightHeight = birdFlightSprite.getHeight();
        icicleSprite = ImageLoader.load("/icicle_small.png", 3, 1);
        icicleWidth = icicleSprite.getWidth();
        icicleHeight = icicleSprite.getHeight();
        catSprite = ImageLoader.load("/cat.png", 3, 1);
        particleSprite = ImageLoader.load("/partikle.png", 2, 1);
        // Example: with tileWidth 20, tileStep is 60.
        tileStep = 3 * tileWidth;
        // New arrays here because releaseGameImages sets fillTiles and blockTiles to null.
        // skyTiles keeps the array from the static initializer and is repainted in place.
        fillTiles = new Image[6];
        blockTiles = new Image[3];
        buildSkyTiles();
        buildBlockTiles();
        buildFillTiles();
        pillarImage = ImageLoader.load("/pillar.png");
        pillarWidth = pillarImage.getWidth();
        pillarHeight = pillarImage.getHeight();
        tagImage = ImageLoader.load("/tag.png");
        // The tag size and tagY are updated only when the image loaded. Otherwise they keep their
        // previous values.
        if (tagImage != null)
        {
            tagWidth = tagImage.getWidth();
            tagHeight = tagImage.getHeight();
            // Shifting binds more loosely than subtraction, so this is (3 * tileHeight -
            // tagHeight) / 2. Example: tileHeight 20 and tagHeight 30 give tagY 15.
            tagY = 3 * tileHeight - tagHeight >> 1;
        }

        // Replaces the large money icon from loadHudImages with the small one and its size. From
        // here on, drawMoneyHud lays out around the small icon.
        moneyIconImage = ImageLoader.load("/iMoneySm.png");
        moneyIconWidth = moneyIconImage.getWidth();
        moneyIconHeight = moneyIconImage.getHeight();
        cornerButtonImage = ImageLoader.load("/i18.png");
        hudIcon19Image = ImageLoader.load("/i19.png");
        antennaImage = ImageLoader.load("/antenna.png");
        antennaHeight = antennaImage.getHeight();
        billboardImage = ImageLoader.load("/tabula1.png");
        billboardHeight = billboardImage.getHeight();
        plotImage = ImageLoader.load("/plot.png");
        plotWidth = plotImage.getWidth();
        plotHeight = plotImage.getHeight();
        DebugLog.leave("< Resources.loadGameResources()");
    }

    /**
     * Clears only a subset of the game images. Anything cleared here must be loaded again by
     * loadGameResources before the game draws. digitFont2 is loaded only by loadMenuImages, so
     * font 2 is usable again only after that method runs.
     */
    public static void releaseGameImages()
    {
        DebugLog.enter("> Resources.releaseGameImages()");
        digitFont1 = null;
        digitFont2 = null;
        backBuffer = null;
        overlayImage = null;
        lamp1Image = null;
        lamp2Image = null;
        birdImage = null;
        pauseImage = null;
        playerSprite = null;
        shadowSprite = null;
        tileSprite = null;
        chimneySprite = null;
        chimneyImage = null;
        giftSprite = null;
        birdFlightSprite = null;
        icicleSprite = null;
        fillTiles = null;
        blockTiles = null;
        System.gc();
    }

    /**
     * Paints each of the 16 sky strips. It fills a strip one tile wide and eight tiles tall with
     * the background colour, then paints eight tile frames stacked from top to bottom. Example:
     * strip 2, row 0 reads skyTileFrames[16], which is frame 6. Any exception stops the loop
     * silently and leaves the strips built so far in place.
     */
    private static void buildSkyTiles()
    {
        try
        {
            for (int column = 0; column < 16; column++)
            {
                // tileHeight << 3 is eight tile heights. Example: tileHeight 20 gives 160 pixels.
                skyTiles[column] = Image.createImage(tileWidth, tileHeight << 3);
                Graphics graphics = skyTiles[column].getGraphics();
                graphics.setColor(GameState.backgroundColor);
                graphics.fillRect(0, 0, tileWidth, tileHeight << 3);

                for (int row = 0; row < 8; row++)
                {
                    tileSprite.setFrame(skyTileFrames[(column << 3) + row]);
                    tileSprite.setPosition(0, row * tileHeight);
                    tileSprite.paint(graphics);
                }
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Same scheme as buildSkyTiles, but for three strips of three tiles, indexed as strip * 3 +
     * row. Example: strip 1, row 2 reads index 5, which is frame 28. There is no try block here.
     */
    private static void buildBlockTiles()
    {
        for (int column = 0; column < 3; column++)
        {
            blockTiles[column] = Image.createImage(tileWidth, tileHeight * 3);
            Graphics graphics = blockTiles[column].getGraphics();
            graphics.setColor(GameState.backgroundColor);
            graphics.fillRect(0, 0, tileWidth, tileHeight * 3);

            for (int row = 0; row < 3; row++)
            {
                tileSprite.setFrame(blockTileFrames[column * 3 + row]);
                tileSprite.setPosition(0, row * tileHeight);
                tileSprite.paint(graphics);
            }
        }
    }

    /**
     * Each of the six strips is one tile wide and seven tiles tall, filled with a single fixed RGB
     * value. No tile frames are painted onto them.
     */
    private static void buildFillTiles()
    {
        for (int column = 0; column < 6; column++)
        {
            fillTiles[column] = Image.createImage(tileWidth, tileHeight * 7);
            Graphics graphics = fillTiles[column].getGraphics();
            graphics.setColor(8472222);
            graphics.fillRect(0, 0, tileWidth, tileHeight * 7);
        }
    }

    public static void drawSplash(Graphics graphics)
    {
        if (splashImage != null)
        {
            // With the HCENTER anchor, x = width / 2 centres the image horizontally at the top
            // edge.
            graphics.drawImage(splashImage, Display.width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public static void drawOverlay(Graphics graphics)
    {
        // The clip is reset first so the black fill covers the whole screen, whatever clip an
        // earlier draw left behind.
        graphics.setClip(0, 0, Display.width, Display.height);
        graphics.setColor(0);
        graphics.fillRect(0, 0, Display.width, Display.height);

        if (overlayImage == null)
        {
            return;
        }

        // Integer division centres the image. An odd leftover pixel falls on the right or bottom
        // side.
        int x = (Display.width - overlayImage.getWidth()) / 2;
        int y = (Display.height - overlayImage.getHeight()) / 2;
        graphics.drawImage(overlayImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawPauseButton(Graphics graphics)
    {
        if (pauseImage == null)
        {
            return;
        }

        // The clip stays set to the button's rectangle after this method returns, so later
        // full-screen drawing must reset it. Per MIDP, an anchor of 0 means TOP | LEFT.
        graphics.setClip(Display.width - pauseWidth, Display.height - pauseHeight, pauseWidth, pauseHeight);
        graphics.drawImage(pauseImage, Display.width - pauseWidth, Display.height - pauseHeight, 0);
    }

    /**
     * Word-wraps text to width - 10 pixels and stores the result in textLines. The text is
     * consumed one token at a time, where a token ends at the next space or newline. Each token is
     * appended to currentLine and measured without its markup width. A line that still fits
     * becomes lastFitLine. A line that no longer fits causes lastFitLine to be emitted and
     * scanning to restart after the last fitting break. Example: "ab cd\nef" gives the lines "ab
     * cd" and "ef", followed by " 0 0" and " 0 0".
     */
    public static void wrapText(String text, int width, int height)
    {
        TextFormatter formatter = Main.textRenderer;
        TextFormatter.scratchBuffer.setLength(0);
        formatter.pendingLines.setSize(0);
        formatter.lines.setSize(0);
        formatter.auxLines.setSize(0);
        formatter.currentLine.setLength(0);
        formatter.spaceCounts.setLength(0);
        formatter.markupWidths.setLength(0);
        formatter.strippedText.setLength(0);
        // textLines is cleared before wrapping. It points at the new line list again only at the
        // end.
        textLines = null;
        textX = width;
        textY = height;
        int maxWidth = textX - 10;
        int length = text.length();
        int position = 0;
        int lineStart = 0;
        int breakIndex = 0;
        int spaceCount = 0;
        int lastBreak = 0;
        int fitSpaceCount = 0;
        int fitMarkupWidth = 0;
        int markupWidth = 0;
        boolean endsWithNewline = false;

        // Markup codes are drawn as formatting, so their measured width is subtracted from the line width.
        int markupBWidth = TextFont.stringWidth("~b");
        int markupUWidth = TextFont.stringWidth("~u");
        int markupDWidth = TextFont.stringWidth("~d");
        int markupLWidth = TextFont.stringWidth("~l");
        int markupCWidth = TextFont.stringWidth("~c");
        formatter.currentLine.setLength(0);

        // For empty text, no lines and no trailing count strings are added, so textLines ends up
        // as an empty Vector.
        if (length != 0)
        {
            while (position < length)
            {
                // Both delimiters are searched from the current position. The nearer one ends the
                // token, and a space ending a token is counted in spaceCount.
                int newlineIndex = text.indexOf('\n', position);
                int spaceIndex = text.indexOf(' ', position);

                if ((newlineIndex == -1) && (spaceIndex == -1))
                {
                    breakIndex = length;
                }
                else if ((newlineIndex != -1) && (spaceIndex != -1))
                {
                    if (newlineIndex < spaceIndex)
                    {
                        breakIndex = newlineIndex;
                        endsWithNewline = true;
                    }
                    if (newlineIndex > spaceIndex)
                    {
                        breakIndex = spaceIndex;
                        spaceCount++;
                    }
                }
                if ((newlineIndex != -1) && (spaceIndex == -1))
                {
                    breakIndex = newlineIndex;
                    endsWithNewline = true;
                }
                if ((newlineIndex == -1) && (spaceIndex != -1))
                {
                    breakIndex = spaceIndex;
                    spaceCount++;
                }

                // The last token has no delimiter, so it is copied up to the end of the text.
                // Every other token keeps its space or newline character.
                if ((newlineIndex == -1) && (spaceIndex == -1))
                {
                    formatter.currentLine.append(text.substring(lineStart, breakIndex));
                }
                else
                {
                    formatter.currentLine.append(text.substring(lineStart, breakIndex + 1));
                }

                markupWidth = 0;
                // The markup scan restarts at 0 for every token, so markupWidth always covers the
                // whole accumulated line, not just the newest token.
                int searchFrom = 0;

                while (formatter.currentLine.toString().indexOf("~", searchFrom) != -1)
                {
                    int tildeIndex = formatter.currentLine.toString().indexOf("~", searchFrom);
                    // Every '~' must be followed by a code character. A '~c' code needs eight more
                    // characters, and a '~p' code needs five.
                    char code = formatter.currentLine.toString().charAt(tildeIndex + 1);

                    if (tildeIndex != -1)
                    {
                        switch (code)
                        {
                            case 'b':
                                markupWidth += markupBWidth;
                                searchFrom = tildeIndex + 1;
                                break;

                            case 'c':
                                // A '~c' code and the eight characters after it are all subtracted
                                // from the line width.
                                markupWidth += markupCWidth + TextFont.stringWidth(formatter.currentLine.toString().substring(tildeIndex + 2, tildeIndex + 10));
                                searchFrom = tildeIndex + 1;
                                break;

                            case 'd':
                                markupWidth += markupDWidth;
                                searchFrom = tildeIndex + 1;
                                break;

                            case 'l':
                                markupWidth += markupLWidth;
                                searchFrom = tildeIndex + 1;
                                break;

                            // A '~p' code is removed from the line text instead of being measured.
                            // Clearing endsWithNewline keeps a line that holds such a code from
                            // being cut at a newline in this pass.
                            case 'p':
                            {
                                endsWithNewline = false;
                                formatter.inlineImage = false;
                                Integer.parseInt(formatter.currentLine.toString().substring(tildeIndex + 3, tildeIndex + 6));
                                String source = formatter.currentLine.toString();
                                int scanFrom = 0;
                                int copyFrom = 0;
                                formatter.strippedText.setLength(0);

                                // Remove every seven-character "~p" code from the current line.
                                while (source.indexOf('~', scanFrom) != -1)
                                {
                                    int codeIndex = source.indexOf('~', scanFrom);
                                    char codeChar = source.charAt(codeIndex + 1);
                                    scanFrom = codeIndex + 1;

                                    if (codeChar == 'p')
                                    {
                                        formatter.strippedText.append(source.substring(copyFrom, codeIndex));
                                        // Each '~p' code is treated as seven characters: copying
                                        // resumes at codeIndex + 7.
                                        copyFrom = codeIndex + 7;
                                    }
                                }

                                if (copyFrom < source.length())
                                {
                                    formatter.strippedText.append(source.substring(copyFrom, source.length()));
                                }

                                String stripped = formatter.strippedText.toString();
                                formatter.currentLine.setLength(0);
                                formatter.currentLine.append(stripped);
                                searchFrom = tildeIndex + 1;
                                break;
                            }

                            case 'u':
                                markupWidth += markupUWidth;
                                searchFrom = tildeIndex + 1;
                                break;

                            default:
                                break;
                        }
                    }
                }

                // Handles a line that is too wide while it holds at most one space. If its only
                // space is a trailing one, spaceCount drops to 0 and the line is emitted as it
                // stands, so a single word wider than the limit becomes its own line instead of
                // being split.
                if ((TextFont.stringWidth(formatter.currentLine.toString()) - markupWidth > maxWidth) && ((spaceCount == 0) || (spaceCount == 1)))
                {
                    String line = formatter.currentLine.toString();

                    if (line.charAt(line.length() - 1) == ' ')
                    {
                        --spaceCount;
                    }

                    if (spaceCount == 0)
                    {
                        formatter.lines.addElement(formatter.currentLine.toString());
                        formatter.spaceCounts.append(" ").append(Integer.toString(fitSpaceCount));
                        formatter.markupWidths.append(" ").append(Integer.toString(fitMarkupWidth));
                        formatter.lineExtras.addElement(Integer.toString(0));
                        formatter.lineMarks.addElement(Integer.toString(0));
                        formatter.inlineImage = false;
                        formatter.currentLine.setLength(0);
                        spaceCount = 0;
                    }
                }

                // The line still fits. Its copy is saved as lastFitLine, together with its space
                // count and markup width, so an overflow on a later token can fall back to it.
                if (TextFont.stringWidth(formatter.currentLine.toString()) - markupWidth <= maxWidth)
                {
                    formatter.lastFitLine = formatter.currentLine.toString();
                    fitSpaceCount = spaceCount;
                    fitMarkupWidth = markupWidth;

                    // A leading space is removed from the saved line, and a leading or trailing
                    // space is not counted as a gap between words.
                    if ((formatter.lastFitLine.length() > 1) && (formatter.lastFitLine.charAt(0) == ' '))
                    {
                        formatter.lastFitLine = formatter.lastFitLine.substring(1, formatter.lastFitLine.length());
                        --fitSpaceCount;
                    }

                    if ((formatter.lastFitLine.length() != 0) && (formatter.lastFitLine.charAt(formatter.lastFitLine.length() - 1) == ' '))
                    {
                        --fitSpaceCount;
                    }

                    // A newline ends the line at once. Its last character, the newline, is dropped
                    // before the line is stored. A line holding only the newline becomes an empty
                    // string.
                    if (endsWithNewline)
                    {
                        if (formatter.lastFitLine.length() - 1 == 0)
                        {
                            formatter.lastFitLine = " ";
                        }

                        formatter.lastFitLine = formatter.lastFitLine.substring(0, formatter.lastFitLine.length() - 1);
                        formatter.lines.addElement(formatter.lastFitLine);
                        formatter.lineExtras.addElement(Integer.toString(0));
                        formatter.lineMarks.addElement(Integer.toString(0));
                        formatter.inlineImage = false;
                        formatter.spaceCounts.append(" ").append(Integer.toString(0));
                        formatter.markupWidths.append(" ").append(Integer.toString(0));
                        endsWithNewline = false;
                        formatter.currentLine.setLength(0);
                        spaceCount = 0;
                    }

                    lastBreak = breakIndex;
                    lineStart = breakIndex + 1;
                    position = breakIndex + 1;
                }
                else
                {
                    formatter.lines.addElement(formatter.lastFitLine);
                    formatter.spaceCounts.append(" ").append(Integer.toString(fitSpaceCount));
                    formatter.markupWidths.append(" ").append(Integer.toString(fitMarkupWidth));
                    formatter.lineExtras.addElement(Integer.toString(0));
                    formatter.lineMarks.addElement(Integer.toString(0));
                    formatter.inlineImage = false;
                    formatter.currentLine.setLength(0);
                    spaceCount = 0;
                    lineStart = lastBreak + 1;
                    position = lastBreak + 1;
                }
            }

            // Emits whatever fitted when the text ran out. Its space count is the running
            // spaceCount, less one if the line ends with a space.
            if (formatter.lastFitLine.length() > 0)
            {
                formatter.lines.addElement(formatter.lastFitLine);
                formatter.lineExtras.addElement(Integer.toString(0));
                formatter.lineMarks.addElement(Integer.toString(0));
                formatter.inlineImage = false;

                if ((formatter.lastFitLine.length() != 0) && (formatter.lastFitLine.charAt(formatter.lastFitLine.length() - 1) == ' '))
                {
                    --spaceCount;
                }

                formatter.spaceCounts.append(" ").append(Integer.toString(spaceCount));
                formatter.markupWidths.append(" ").append(Integer.toString(markupWidth));
                formatter.currentLine.setLength(0);
            }

            // The last two entries carry the per-line space counts and markup widths.
            formatter.lines.addElement(formatter.spaceCounts.toString());
            formatter.lines.addElement(formatter.markupWidths.toString());
        }

        textLines = formatter.lines;
        scrollIndex = 0;
        // Example: height 200 and TextFont.lineHeight 20 give 10 visible rows.
        visibleRowCount = height / TextFont.lineHeight;
        // Shifting binds more loosely than the expression on its left. Example: textY 200 with 4
        // lines of height 20 gives (200 - 80) / 2 = 60 pixels of top padding.
        textPaddingTop = textY - (textLines.size() - 2) * TextFont.lineHeight >> 1;
    }

    /**
     * Draws the wrapped lines from scrollIndex, 2 pixels in and 2 below y, with no vertical
     * centring. renderActive is true only for the duration of the drawLines call.
     */
    public static void drawTextBlock(int y, Graphics graphics)
    {
        graphics.setColor(16776960);
        Main.textRenderer.renderActive = true;
        Main.textRenderer.drawLines(textLines, scrollIndex, 2, y + 2, Display.width, textY, graphics);
        Main.textRenderer.renderActive = false;
    }

    /**
     * Same as drawTextBlock, but pushed down by textPaddingTop so that short text sits in the
     * middle of the area.
     */
    public static void drawScrolledText(int y, Graphics graphics)
    {
        graphics.setColor(16776960);
        Main.textRenderer.renderActive = true;
        Main.textRenderer.drawLines(textLines, scrollIndex, 2, y + 2 + textPaddingTop, Display.width, textY, graphics);
        Main.textRenderer.renderActive = false;
    }

    /**
     * Moves one line toward the start and stops at 0.
     */
    static void scrollTextUp()
    {
        --scrollIndex;

        if (scrollIndex < 0)
        {
            scrollIndex = 0;
        }
    }

    /**
     * Text with fewer lines than visibleRowCount does not scroll. Otherwise the index stops at
     * lines - visibleRowCount. Example: 14 lines (size 16) and 10 rows allow indexes 0 to 4. When
     * the counts are equal, the index is clamped back to 0.
     */
    static void scrollTextDown()
    {
        if (textLines.size() - 2 < visibleRowCount)
        {
            return;
        }

        ++scrollIndex;

        if (scrollIndex > textLines.size() - visibleRowCount - 2)
        {
            scrollIndex = textLines.size() - visibleRowCount - 2;
        }
    }

    /**
     * Sets the anchor that dragScroll measures from. It is meant to be called when a touch starts.
     */
    public static void setTouchY(int y)
    {
        touchY = y;
    }

    /**
     * Takes at most one line step per call, however far the finger moved, and then moves the
     * anchor to y. A finger moving up gives a positive delta and scrolls toward later lines.
     * Example: lineHeight 20, anchor 300 and y 255 give delta 45, which is one step down, and the
     * anchor becomes 255. Returns whether a step was taken.
     */
    public static boolean dragScroll(int y)
    {
        int delta = touchY - y;

        if (Math.abs(delta) >= TextFont.lineHeight)
        {
            if (delta < 0)
            {
                scrollTextUp();
            }

            if (delta > 0)
            {
                scrollTextDown();
            }

            touchY = y;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Chooses the sheet and glyph order for indexes 0 to 4. Fonts 0, 1, 2 and 4 have eleven glyphs
     * and font 3 has ten. An index outside 0 to 4 keeps the previous sheet. Example: a sheet 110
     * pixels wide with 11 glyphs gives digitWidth 10.
     */
    static final void selectDigitFont(int font)
    {
        if (font == 0)
        {
            activeDigitFont = digitFont0;
            digitGlyphs = "0123456789m";
            digitGlyphCount = 11;
        }

        if (font == 1)
        {
            activeDigitFont = digitFont1;
            digitGlyphs = "0123456789x";
            digitGlyphCount = 11;
        }

        if (font == 2)
        {
            activeDigitFont = digitFont2;
            digitGlyphs = "0123456789m";
            digitGlyphCount = 11;
        }

        if (font == 3)
        {
            activeDigitFont = digitFont3;
            digitGlyphs = "0123456789";
            digitGlyphCount = 10;
        }

        if (font == 4)
        {
            activeDigitFont = digitFont4;
            digitGlyphs = "0123456789x";
            digitGlyphCount = 11;
        }

        digitWidth = activeDigitFont.getWidth() / digitGlyphCount;
        activeDigitHeight = activeDigitFont.getHeight();
    }

    /**
     * For each character, the whole sheet is drawn shifted left by the glyph's cell offset, under
     * a clip one cell in size, so only that glyph shows. Example: with digitWidth 10, '7' is cell
     * 7 and the sheet is drawn at x - 70. Glyph indexes are below the count, so row is always 0. A
     * character missing from digitGlyphs gives index -1, which leaves a blank cell. The clip is
     * left set afterwards.
     */
    public static void drawDigits(String text, int x, int y, int mode, Graphics graphics)
    {
        int length = text.length();
        int advance = digitWidth;

        for (int index = 0; index < length; ++index)
        {
            char ch = text.charAt(index);
            int glyph = digitGlyphs.indexOf(ch);
            int column = glyph % digitGlyphCount;
            int row = glyph / digitGlyphCount;
            graphics.setClip(x, y, digitWidth, activeDigitHeight);
            graphics.drawImage(activeDigitFont, x - column * digitWidth, y - row * activeDigitHeight, Graphics.TOP | Graphics.LEFT);
            x += advance;
        }
    }

    /**
     * Both comparisons are strict, and the zone reaches the button height plus 5 pixels in from
     * the bottom and right edges. Example: on a 240x320 screen with a button 30 pixels high, the
     * point must have y > 285 and x > 205.
     */
    public static boolean isInBottomRightCorner(int x, int y)
    {
        return (y > Display.height - 5 - cornerButtonImage.getHeight()) && (x > Display.width - 5 - cornerButtonImage.getHeight());
    }

    /**
     * The zone is the same height as the right-hand one, but starts just right of x = 0 and ends
     * before 5 + the button height.
     */
    public static boolean isInBottomLeftCorner(int x, int y)
    {
        return (y > Display.height - 5 - cornerButtonImage.getHeight()) && (x > 0) && (x < 5 + cornerButtonImage.getHeight());
    }

    /**
     * Picks the tile size, spacing and sometimes screenOffsetY for a fixed list of screen sizes. A
     * size not in the list keeps the previous values, which start as 1, 1 and 0. The last two
     * lines read Display.width and Display.height, not the parameters. Example: 240x320 gives
     * 20-pixel tiles, screenRows 16 and visibleColumnCount 14.
     */
    public static void setScreenMetrics(int width, int height)
    {
        if ((width == 128) && (height == 128))
        {
            tileWidth = 10;
            tileHeight = 10;
            tileSpacing = 20;
        }

        if ((width == 128) && (height == 146))
        {
            tileWidth = 10;
            tileHeight = 10;
            tileSpacing = 10;
        }

        if ((width == 128) && (height == 160))
        {
            tileWidth = 10;
            tileHeight = 10;
            tileSpacing = 10;
        }

        if ((width == 176) && (height == 208))
        {
            tileWidth = 15;
            tileHeight = 15;
            tileSpacing = 15;
        }

        if ((width == 176) && (height == 220))
        {
            tileWidth = 15;
            tileHeight = 15;
            tileSpacing = 15;
        }

        if ((width == 240) && (height == 300))
        {
            tileWidth = 20;
            tileHeight = 20;
            tileSpacing = 20;
        }

        if ((width == 240) && (height == 320))
        {
            screenOffsetY = -20;
            tileWidth = 20;
            tileHeight = 20;
            tileSpacing = 20;
        }

        if ((width == 240) && (height == 348))
        {
            tileWidth = 20;
            tileHeight = 20;
            tileSpacing = 20;
        }

        if ((width == 240) && (height == 400))
        {
            tileWidth = 20;
            tileHeight = 20;
            tileSpacing = 20;
        }

        if ((width == 240) && (height == 432))
        {
            tileWidth = 20;
            tileHeight = 20;
            tileSpacing = 20;
        }

        if ((width == 320) && (height == 240))
        {
            tileWidth = 20;
            tileHeight = 20;
            tileSpacing = 40;
        }

        if ((width == 320) && (height == 480))
        {
            tileWidth = 20;
            tileHeight = 20;
            tileSpacing = 20;
        }

        if ((width == 360) && (height == 640))
        {
            screenOffsetY = 40;
            tileWidth = 30;
            tileHeight = 30;
            tileSpacing = 0;
        }

        if ((width == 480) && (height == 640))
        {
            tileWidth = 40;
            tileHeight = 40;
            tileSpacing = 0;
        }

        if ((width == 480) && (height == 696))
        {
            tileWidth = 40;
            tileHeight = 40;
            tileSpacing = 0;
        }

        if ((width == 480) && (height == 800))
        {
            screenOffsetY = 60;
            tileWidth = 40;
            tileHeight = 40;
            tileSpacing = 0;
        }

        if ((width == 480) && (height == 854))
        {
            tileWidth = 40;
            tileHeight = 40;
            tileSpacing = 0;
        }

        screenRows = Display.height / tileHeight;
        visibleColumnCount = (Display.width / tileWidth + 2);
    }

    /**
     * Draws a bar centred horizontally at the top: left cap, middle tiles, then right cap. The
     * middle count rounds up, and the right cap is painted last so it covers any overshoot.
     * Example: width 90 with 20-pixel tiles gives 1 + 50 / 20 = 3 middle tiles at x + 20, 40 and
     * 60, and the right cap at x + 70. A width of two tiles or less draws only the caps.
     */
    public static void drawHeaderBar(int width, Graphics graphics)
    {
        int x = Display.width - width >> 1;
        int middleCount = 0;

        if (width > (upWinTileWidth << 1))
        {
            middleCount = 1 + (width - (upWinTileWidth << 1)) / upWinTileWidth;
        }

        upWinSprite.setFrame(0);
        upWinSprite.setPosition(x, 0);
        upWinSprite.paint(graphics);

        for (int index = 0; index < middleCount; ++index)
        {
            upWinSprite.setFrame(1);
            upWinSprite.setPosition(x + upWinTileWidth + index * upWinTileWidth, 0);
            upWinSprite.paint(graphics);
        }

        upWinSprite.setFrame(2);
        upWinSprite.setPosition(x + width - upWinTileWidth, 0);
        upWinSprite.paint(graphics);
    }

    /**
     * Draws a nine-slice window centred horizontally at y. The counts round up on both axes, as in
     * drawHeaderBar. The side edges are painted inside the column loop, so they are repeated for
     * each middle column and appear only when there is at least one. The corners are painted last
     * so they cover any overshoot along the edges.
     */
    public static void drawWindow(int y, int width, int height, Graphics graphics)
    {
        int x = Display.width - width >> 1;
        int middleColumns = 0;
        int middleRows = 0;

        if (width > (windowTileWidth << 1))
        {
            middleColumns = 1 + (width - (windowTileWidth << 1)) / windowTileWidth;
        }

        if (height > (windowTileHeight << 1))
        {
            middleRows = 1 + (height - (windowTileHeight << 1)) / windowTileHeight;
        }

        // Frames 0-2 are the top edge, 3-5 the middle, 6-8 the bottom edge.
        windowSprite.setFrame(0);
        windowSprite.setPosition(x, y);
        windowSprite.paint(graphics);

        for (int column = 0; column < middleColumns; ++column)
        {
            windowSprite.setFrame(1);
            windowSprite.setPosition(x + windowTileWidth + column * windowTileWidth, y);
            windowSprite.paint(graphics);

            for (int row = 0; row < middleRows; ++row)
            {
                // The clip stops one tile above the bottom edge so that a rounded-up middle row
                // cannot paint over it. Example: y 50, height 100 and 20-pixel tiles give rows at
                // 70, 90, 110 and 130, and the clip ends at 130, which hides the last row.
                // Afterwards the clip is reset to the full screen.
                graphics.setClip(x, y, width, height - windowTileHeight);
                windowSprite.setFrame(4);
                windowSprite.setPosition(x + windowTileWidth + column * windowTileWidth, y + windowTileHeight + row * windowTileHeight);
                windowSprite.paint(graphics);
                windowSprite.setFrame(3);
                windowSprite.setPosition(x, y + windowTileHeight + row * windowTileHeight);
                windowSprite.paint(graphics);
                windowSprite.setFrame(5);
                windowSprite.setPosition(x + width - windowTileWidth, y + windowTileHeight + row * windowTileHeight);
                windowSprite.paint(graphics);
                graphics.setClip(0, 0, Display.width, Display.height);
            }

            windowSprite.setFrame(7);
            windowSprite.setPosition(x + windowTileWidth + column * windowTileWidth, y + height - windowTileHeight);
            windowSprite.paint(graphics);
        }

        windowSprite.setFrame(2);
        windowSprite.setPosition(x + width - windowTileWidth, y);
        windowSprite.paint(graphics);
        windowSprite.setFrame(6);
        windowSprite.setPosition(x, y + height - windowTileHeight);
        windowSprite.paint(graphics);
        windowSprite.setFrame(8);
        windowSprite.setPosition(x + width - windowTileWidth, y + height - windowTileHeight);
        windowSprite.paint(graphics);
    }

    public static void drawLoadingScreen(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Display.width, Display.height);
        clockSprite.setFrame(0);
        // Centres the first clock frame on a black screen. Shifting binds more loosely than
        // subtraction, so each coordinate is (screen size - sprite size) / 2.
        clockSprite.setPosition(Display.width - clockWidth >> 1, Display.height - clockHeight >> 1);
        clockSprite.paint(graphics);
    }

    public static void drawMoneyHud(Graphics graphics)
    {
        // The money value is turned into a string by concatenation, and digit font 0 is selected
        // before its width is used for layout.
        String money = GameState.playerMoney[Main.selectedPlayer] + "";
        selectDigitFont(0);
        // Centres the icon and the digits as one group. Example: screen width 240, icon width 20,
        // "150" and digitWidth 10 give (240 - 50 + 5) / 2 = 97. The digits then start at 122.
        int x = Display.width - (moneyIconWidth + money.length() * digitWidth) + 5 >> 1;
        graphics.drawImage(moneyIconImage, x, Display.height - moneyIconHeight >> 1, 0);
        drawDigits(money, x + moneyIconWidth + 5, Display.height - activeDigitHeight >> 1, 0, graphics);
    }

    public static void drawScoreBar(Graphics graphics)
    {
        graphics.setClip(0, 0, Display.width, Display.height);
        // Draws a window half the screen height minus 5, centred vertically. Example: height 320
        // gives a window 155 pixels tall at y = 82, with the windowWidth set in loadHudImages.
        int height = Display.height - 10 >> 1;
        drawWindow(Display.height - height >> 1, windowWidth, height, graphics);
    }

    static
    {
        skyTiles = new Image[16];
        // 128 entries, eight for each of the 16 sky strips in strip order, which matches the
        // (column << 3) + row index in buildSkyTiles.
        skyTileFrames = new int[]{0, 4, 4, 4, 4, 4, 4, 4, 2, 3, 3, 3, 3, 3, 3, 3, 6, 4, 4, 4, 4, 4, 4, 4, 9, 3, 3, 3, 3, 3, 3, 3, 1, 5, 5, 5, 5, 5, 5, 5, 1, 12, 5, 5, 5, 5, 5, 5, 7, 5, 5, 5, 5, 5, 5, 5, 7, 12, 5, 5, 5, 5, 5, 5, 1, 10, 10, 10, 10, 10, 10, 10, 1, 11, 11, 11, 11, 11, 11, 11, 1, 12, 12, 12, 12, 12, 12, 12, 1, 13, 13, 13, 13, 13, 13, 13, 7, 10, 10, 10, 10, 10, 10, 10, 8, 11, 11, 11, 11, 11, 11, 11, 7, 12, 12, 12, 12, 12, 12, 12, 8, 13, 13, 13, 13, 13, 13, 13};
        blockTiles = new Image[3];
        blockTileFrames = new int[]{20, 23, 27, 21, 24, 28, 22, 25, 29};
        fillTiles = new Image[6];
        int[] fillTileFrames = new int[]{62, 62, 62, 62, 62, 62, 56, 63, 63, 63, 63, 63, 63, 57, 64, 64, 64, 64, 64, 64, 58, 65, 65, 65, 65, 65, 65, 59, 69, 69, 69, 69, 68, 66, 60, 67, 67, 67, 67, 67, 67, 61};
        backOffsetY = 0;
        visibleRowCount = 0;
        visibleColumnCount = 0;
        tagY = 0;
        tagX = 0;
        screenRows = 0;
        windowWidth = 0;
        handImage = null;
        handWidth = 0;
        handHeight = 0;
        p1Image = null;
        p2Image = null;
        p3Image = null;
        p2Height = 0;
        arrowLeftSprite = null;
        arrowLeftWidth = 0;
        arrowLeftHeight = 0;
        arrowUpSprite = null;
        arrowUpWidth = 0;
        arrowUpHeight = 0;
        moneyIconImage = null;
        moneyIconWidth = 0;
        moneyIconHeight = 0;
        moneySmallImage = null;
        moneySmallWidth = 0;
        infiImage = null;
        shapeImages = new Image[23];
        nameImages = new Image[3];
        lockImage = null;
        lockWidth = 0;
        lockHeight = 0;
        checkImage = null;
        checkWidth = 0;
        checkHeight = 0;
        envImage = null;
        envWidth = 0;
        helmetImage = null;
        money1Image = null;
        money2Image = null;
        boosterImage = null;
        boosterWidth = 0;
        birdSprite = null;
        ghostImage = null;
        ghostWidth = 0;
        ghostHeight = 0;
        liftImage = null;
        splashImage = null;
        antennaImage = null;
        antennaHeight = 0;
        catSprite = null;
        upArrowImage = null;
        downArrowImage = null;
        billboardImage = null;
        billboardHeight = 0;
        poleImage = null;
        poleWidth = 0;
        poleHeight = 0;
        textLines = null;
        touchY = 0;
        scrollIndex = 0;
        textX = 0;
        textY = 0;
        textPaddingTop = 0;
    }
}
