import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

final class MenuScreen implements Runnable {
	static long lastTick = 0L;
	static String statusText;
	static boolean[] deviceFlags = {false, false, false, false};
	static String[] deviceModels = {"6234#", "E50##", "N70##", "N72##", "N90##", "N93##"};
	static Sprite spriteSheet;
	static Sprite iconSprite;
	static int boxLeft;
	static int boxRight;
	static int boxTop;
	static int iconX;
	static int boxBottom;
	static int centerX;
	static int edgeMargin;
	int pendingState = -1;
	int state;
	boolean active;
	int initialState;
	static boolean initialized;
	int loadStep;
	static MenuItem[] menuItems;
	static MenuItem savedItem;
	static MenuItem leftItem;
	static MenuItem previewItem;
	static MenuItem rightItem;
	static Graphics3D graphics3d;
	static Mesh mesh;
	static boolean soundEnabled;
	static boolean musicEnabled;
	static int playerSet;
	static boolean[] stageFlags;
	static boolean[] settingFlags;
	byte menuScroll;
	int selectedIndex;
	byte menuMode = 1;
	static int currentMode;
	String menuTitle;
	String[] menuLabels;
	boolean[] menuEnabled;
	boolean[] menuMarked;
	Image menuBackground;
	int[] barPixels;
	int[] shadePixels;
	int[] edgePixels;
	static int spriteIndex;
	static int screenWidth;
	static int screenHeight;
	static int platform;
	static String platformName;
	static float scaleX;
	static float scaleY;
	static float stretchX;
	static float stretchY;
	static int splashIndex;
	static int menuSplashIndex;
	static Sprite titleFont;
	static Sprite menuFont;
	static Sprite smallFont;
	DisplayCanvas canvas;
	GLCanvas glCanvas;
	static int frameCount;
	static boolean useBackBuffer;
	static int fontPalettes;
	static Sprite igpSprite;
	static int fontIndex;
	static Sprite[] logoSprites;
	static Image splashImage;
	private boolean showScene;
	static int lineHeight;
	static int barHeight;
	private int blinkTimer;
	public int rowHeight;
	public int rowSpan;
	public int iconSize;
	public int iconGap;
	public int labelWidth;
	public int panelWidth;
	private int titleScrollX;
	static int tabWidth;
	static int hintOffset;
	public int textInset;
	public int panelHeight;
	public int buttonHeight;
	public int buttonPadding;
	static int detailWidth;
	static int markerSize;
	static int meterWidth;
	static int meterHeight;
	static int meterStep;
	static int gaugeHeight;
	static int gaugeGap;
	static int gaugeInset;
	private int[] scratch;
	private boolean dirty;
	static int wrapWidth;
	static int hudTop;
	static int hudBottom;
	static int hudLeft;
	static int hudRowHeight;
	static int hudRows;
	private static int transitionTimer;
	private static int resumeMode;
	static int stateFrame;
	static Image backBuffer;
	static Graphics backGraphics;
	static int keyState;
	static int softKeyMargin;
	static int listTop;
	static int listBottom;
	static int spacing;
	private boolean blinkMarked;
	static int delay;
	private static String recordStoreName;
	static Camera camera;
	int[] logoFrames = new int[2];
	boolean[] logoDone = new boolean[2];
	int fadeStep = 32;
	int fadeSpeed = 2;
	static int sideMargin;
	static boolean showIgp;

	// Chooses splash images, stretch factors and layout metrics for the screen size
	final void configureLayout() {
		// A stretch of 0 in both axes means the splash image is used as-is. Any nonzero value
		// makes the loaders rescale it to the full screen, without keeping its aspect ratio.
		switch(screenWidth) {
			case 240:
				splashIndex = 6;
				menuSplashIndex = 7;
				stretchX = 0.0F;
				stretchY = 0.0F;
				if(screenHeight == 320)
				{
					splashIndex = 6;
					menuSplashIndex = 7;
				} else
				if(screenHeight == 294)
				{
					splashIndex = 8;
					menuSplashIndex = 9;
				} else
				{
					stretchX = 1.0F;
					stretchY = screenHeight / 320F;
				}
				break;

			case 320:
				splashIndex = 6;
				menuSplashIndex = 7;
				stretchX = screenWidth / 240F;
				stretchY = screenHeight / 320F;
				break;

			case 352:
				splashIndex = 6;
				menuSplashIndex = 7;
				stretchX = screenWidth / 240F;
				stretchY = screenHeight / 320F;
				break;

			case 176:
				splashIndex = 4;
				menuSplashIndex = 5;
				if(screenHeight == 220)
				{
					stretchX = 0.0F;
					stretchY = 0.0F;
					// Only the 176x220 size gets the off-screen buffer.
					useBackBuffer = true;
					backBuffer = Image.createImage(screenWidth, screenHeight);
					backGraphics = backBuffer.getGraphics();
				} else
				{
					stretchX = 1.0F;
					stretchY = screenHeight / 220F;
				}
				break;

			case 128:
				if(screenHeight == 128)
				{
					splashIndex = 0;
					menuSplashIndex = 1;
					stretchX = 0.0F;
					stretchY = 0.0F;
				} else
				{
					splashIndex = 2;
					menuSplashIndex = 3;
					if(screenHeight == 160)
					{
						stretchX = 0.0F;
						stretchY = 0.0F;
					} else
					{
						stretchX = 1.0F;
						stretchY = screenHeight / 160F;
					}
				}
				break;

			default:
				splashIndex = 6;
				menuSplashIndex = 7;
				stretchX = screenWidth / 240F;
				stretchY = screenHeight / 320F;
				break;
		}
		boxLeft = (int)(140F * scaleX);
		boxRight = (int)(171F * scaleX);
		boxTop = (int)(185F * scaleY);
		iconX = (int)(37F * scaleX);
		boxBottom = (int)(200F * scaleY);
		centerX = (int)(102F * scaleX);
		edgeMargin = (int)(10F * scaleX);
		textInset = 11;
		rowHeight = 25;
		rowSpan = 60;
		iconSize = 20;
		iconGap = 17;
		labelWidth = 45;
		panelWidth = 100;
		panelHeight = 60;
		buttonHeight = 27;
		buttonPadding = 8;
		// There are three bands: narrower than 176, wider than 176, and exactly 176. The 176 band
		// keeps the defaults above and only adjusts a few values.
		if(screenWidth < 176)
		{
			Metrics.padding = 2;
			spacing = 3;
			sideMargin = 0;
			barHeight = 10;
			Engine.marginX = 10;
			Engine.marginY = 10;
			Metrics.gap = 6;
			Engine.barWidth = 54;
			Engine.barOffset = -5;
			gaugeGap = 2;
			meterHeight = 14;
			meterWidth = 5;
			gaugeHeight = 7;
			meterStep = 10;
			Metrics.rowHeight = 26;
			Metrics.border = 2;
			textInset = 11;
			panelWidth = 85;
			panelHeight = 40;
			if(screenHeight <= 128)
			{
				listTop = 15;
				listBottom = 27;
				rowHeight = 15;
				rowSpan = 34;
				iconSize = 11;
				iconGap = 10;
				labelWidth = 25;
				buttonHeight = 20;
				buttonPadding = 3;
				tabWidth = 21;
			} else
			{
				listTop = 20;
				listBottom = 33;
				rowHeight = 17;
				rowSpan = 40;
				iconSize = 15;
				iconGap = 12;
				labelWidth = 29;
				buttonHeight = 24;
				buttonPadding = 5;
				tabWidth = 21;
			}
			textInset = 10;
			// For example, a 128x160 screen gives markerSize 8 + 32/8 = 12 and hudRows 4 + 32/13 =
			// 6.
			markerSize = 8 + (screenHeight - 128) / 8;
			Engine.ballY = 32 + (screenHeight - 128) / 3;
			Engine.meterY = 90 + (screenHeight - 128);
			Engine.powerY = 75 + (screenHeight - 128);
			Engine.windY = 110 + (screenHeight - 128);
			Engine.spinY = 80 + (screenHeight - 128);
			Engine.angleY = 85 + (screenHeight - 128);
			hudLeft = 5;
			hudRowHeight = 17;
			hudTop = 32;
			hudBottom = 50 + (screenHeight - 128);
			hudRows = 4 + (screenHeight - 128) / 13;
			spriteIndex = 0;
			fadeStep = 22;
			fadeSpeed = 1;
			softKeyMargin = 2;
		} else
		if(screenWidth > 176)
		{
			spacing = 8;
			Metrics.padding = 4;
			sideMargin = 12;
			barHeight = 16;
			Metrics.gap = 10;
			Engine.barWidth = 95;
			Engine.barOffset = -9;
			meterWidth = 12;
			gaugeInset = 10;
			if(screenHeight == 240)
			{
				meterHeight = 20;
				gaugeGap = 2;
				gaugeHeight = 16;
			} else
			{
				meterHeight = 28;
				gaugeGap = 7;
				gaugeHeight = 18;
			}
			Metrics.rowHeight = 32;
			Metrics.border = 4;
			// For example, at 240x320 listTop is 20 + 80*3/8 = 50 and markerSize is 22 + 26/8 =
			// 25. Heights under 294 make the offsets negative, and the division truncates toward
			// zero.
			listTop = 20 + (screenHeight - 240) * 3 / 8;
			listBottom = 55 + (screenHeight - 240) / 16;
			tabWidth = 35;
			detailWidth = 50;
			markerSize = 22 + (screenHeight - 294) / 8;
			Engine.powerY = 190 + (screenHeight - 294);
			Engine.spinY = 180 + (screenHeight - 294);
			hudRowHeight = 35;
			hudTop = 55;
			hudBottom = 160 + (screenHeight - 294);
			hudRows = 12 + (screenHeight - 294) / 14;
			spriteIndex = 2;
		} else
		{
			Engine.barWidth = 69;
			Engine.barOffset = -7;
			Engine.ballY = 50 + (screenHeight - 196) * 2 / 3;
			// These add to the current values rather than assigning them, so each call to
			// configureLayout shifts them again.
			hudBottom += screenHeight - 196;
			hudRows += (screenHeight - 196) / 13;
		}
		// This scales the current lineHeight, so repeated calls compound. For example, 20 at a
		// height of 320 becomes 32.
		lineHeight = (lineHeight * screenHeight) / 200;
		// Matching is case-sensitive on these lowercase prefixes. A null property leaves platform
		// as it was. A "j2me" platform sets a value only at 240x294.
		platformName = System.getProperty("microedition.platform");
		if(platformName != null)
		{
			if(platformName.startsWith("nokia"))
			{
				platform = 1;
				return;
			}
			if(platformName.startsWith("sony"))
			{
				platform = 2;
				return;
			}
			if(platformName.startsWith("j2me"))
			{
				if(screenWidth == 240 && screenHeight == 294)
				{
					platform = 5;
					return;
				}
			} else
			{
				platform = 4;
			}
		}
	}

	public final void loadSplashImage() {
		if(menuBackground == null)
		{
			loadResourceFile("/Splash", false);
			byte abyte0[] = readEntry(menuSplashIndex, false);
			menuBackground = Image.createImage(abyte0, 0, abyte0.length);
			releaseResources();
			if(stretchX != 0.0F || stretchY != 0.0F)
			{
				// Pixels are read as ARGB and scaled to exactly the screen size.
				int ai[] = new int[menuBackground.getWidth() * menuBackground.getHeight()];
				menuBackground.getRGB(ai, 0, menuBackground.getWidth(), 0, 0, menuBackground.getWidth(), menuBackground.getHeight());
				ImageScaler scaler = new ImageScaler(menuBackground.getWidth(), menuBackground.getHeight(), ai);
				ScaledImage scaled = scaler.scale(screenWidth, screenHeight, false);
				menuBackground = Image.createRGBImage((int[])scaled.getPixels(), screenWidth, screenHeight, false);
			}
		}
	}

	// Loads the game resources one step per frame while the logo is shown
	final void renderLanguage(Graphics g)
    {
		// Each case runs on one frame only, when stateFrame is the case value plus one. Frames
		// that match no case load nothing and only redraw the logo. Later cases rely on fields
		// filled by earlier ones, such as the screen size, spriteIndex and fontIndex.
		switch (stateFrame - 1) {
			case 1:
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				try {
					loadResourceFile("/logo", true);
					int i = 2;
					if(screenWidth < 176)
						i = 0;
					else
					if(screenWidth > 176)
						i = 4;
					// The logo pair is entries 0-1 on small screens, 2-3 at 176, and 4-5 on wider
					// ones.
					logoSprites[0] = new Sprite();
					logoSprites[0].load(readEntry(i++, false), 0);
					logoSprites[0].cachePalette(0, 0, -1, -1);
					logoSprites[1] = new Sprite();
					logoSprites[1].load(readEntry(i, false), 0);
					logoSprites[1].cachePalette(0, 0, -1, -1);
					releaseResources();
					Engine.fieldImage = Image.createImage("/field.png");
					logoFrames[0] = 0;
					logoFrames[1] = 4;
					System.gc();
				} catch (Exception _ex) {}
				break;

			case 0:
				if(deviceFlags[2])
				{
					screenWidth = ((Displayable)glCanvas).getWidth();
					screenHeight = ((Displayable)glCanvas).getHeight();
				} else
				{
					screenWidth = ((Displayable)canvas).getWidth();
					screenHeight = ((Displayable)canvas).getHeight();
				}
				// Layout is relative to a 176x220 base. At 240x320, scaleX is about 1.36, so
				// boxLeft = (int)(140 * 1.36) = 190.
				scaleX = screenWidth / 176F;
				scaleY = screenHeight / 220F;
				configureLayout();
				wrapWidth = screenWidth - 20;
				graphics3d.setViewport(0, 0, screenWidth, screenHeight);
				graphics3d.setCamera(camera, null);
				break;

			case 4:
				// Each font base has four consecutive entries: title font, menu font, small font
				// and the character map. fontIndex advances through them across frames.
				loadResourceFile("/font", true);
				if(screenWidth < 176)
					fontIndex = 0;
				else
				if(screenWidth > 176)
					fontIndex = 8;
				else
					fontIndex = 4;
				titleFont = new Sprite();
				titleFont.load(readEntry(fontIndex++, false), 0);
				break;

			case 10:
				titleFont.cachePalette(0, 0, -1, -1);
				break;

			case 14:
				menuFont = new Sprite();
				menuFont.load(readEntry(fontIndex++, false), 0);
				break;

			case 18:
				int i1 = 0;
				do
				{
					// Only palettes whose bit is set in fontPalettes are cached, up to the
					// sprite's paletteCount.
					if(i1 >= menuFont.paletteCount)
						break;
					if((1 << i1 & fontPalettes) != 0)
						menuFont.cachePalette(i1, 0, -1, -1);
					i1++;
				} while(true);
				break;

			case 22:
				smallFont = new Sprite();
				smallFont.load(readEntry(fontIndex++, false), 0);
				break;

			case 26:
				smallFont.cachePalette(0, 0, -1, -1);
				Sprite.charMap = (byte[])readEntry(fontIndex++, false);
				releaseResources();
				break;

			case 30:
				advanceFrame();
				break;

			case 32:
				loadResourceFile("/sprites", true);
				spriteSheet = new Sprite();
				Overlay.spriteSheet = spriteSheet;
				spriteSheet.load(readEntry(spriteIndex, false), 0);
				iconSprite = new Sprite();
				iconSprite.load(readEntry(3, false), 0);
				iconSprite.cachePalette(0, 0, -1, -1);
				releaseResources();
				spriteSheet.cachePalette(0, 0, -1, -1);
				// Pixel and palette data are dropped after caching, so cachePalette must run
				// first.
				spriteSheet.imageData = null;
				spriteSheet.paletteData = null;
				iconSprite.imageData = null;
				iconSprite.paletteData = null;
				releaseResources();
				break;

			case 34:
				showIgp = true;
				if(showIgp)
				{
					loadResourceFile("/igp", true);
					byte abyte1[] = readEntry(18, false);
					releaseResources();
					igpSprite = new Sprite();
					igpSprite.load(abyte1, 0);
				}
				try
				{
					loadSplashImage();
				}
				catch(Exception exception3)
				{
					ErrorLog.report(exception3, "splash_menu.png");
				}
				break;

			case 36:
				initSound();
				try
				{
					menuItems = new MenuItem[2];
					leftItem = new MenuItem(false, "");
					rightItem = new MenuItem(false, "");
					menuItems[1] = new MenuItem(true, "");
					// Opening without create throws RecordStoreNotFoundException on first run,
					// which leads to the default-settings path below. Any other
					// RecordStoreException leaves initialState as it was.
					RecordStore recordstore7 = RecordStore.openRecordStore(recordStoreName, false);
					try
					{
						if(recordstore7 != null)
							recordstore7.closeRecordStore();
					}
					catch(Exception _ex)
					{
						System.out.println(_ex);
					}
					syncSettings(false);
					initialState = 8;
					if(savedItem != null)
					{
						resumeMode = 5;
					}
				}
				catch(RecordStoreNotFoundException recordstorenotfoundexception4)
				{
					settingFlags[0] = false;
					settingFlags[1] = true;
					settingFlags[2] = true;
					syncSettings(true);
					stageFlags[0] = false;
					for(int j = 1; j < 5; j++)
						stageFlags[j] = true;

					initialState = 31;
					playerSet = 0;
					initialState = 8;
				}
				catch(RecordStoreException _ex) { }
				loadSpriteData();
				break;

			default:
				break;
		}
		// Drawing starts only after stateFrame 2, so fieldImage and both logo sprites must be
		// loaded by then. Once both logos report done, control passes to initialState and
		// stateFrame restarts at 0.
		if(stateFrame > 1)
		{
			int i2 = Engine.fieldImage.getHeight();
			int k2 = Engine.fieldImage.getWidth();
			g.setClip(0, 0, screenWidth, screenHeight);
			for(int j2 = 0; j2 < screenHeight; j2 += i2)
			{
				for(int l2 = 0; l2 < screenWidth; l2 += k2)
					g.drawRegion(Engine.fieldImage, 0, 0, k2, i2, 0, l2, j2, 0);
			}

			logoSprites[0].setPalette(1);
			logoSprites[0].paintFrame(g, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
			logoSprites[0].setPalette(0);
			if(logoSprites[0] != null && logoSprites[1] != null)
			{
				drawSprite(0, g, screenWidth >> 1, screenHeight >> 1);
				drawSprite(1, g, screenWidth >> 1, screenHeight >> 1);
				if(logoDone[1] && logoDone[0])
				{
					stateFrame = 0;
					state = initialState;
				}
			}
		}
	}

	final void loadSpriteData()
    {
		clearEntry(0);
		loadResourceFile("/sp", true);

		// Each player set owns two consecutive entries. Set n uses entries 2n and 2n+1.
		byte abyte0[] = readEntry(playerSet * 2, false);
		byte abyte3[] = readEntry(playerSet * 2 + 1, false);
		releaseResources();
		setEntry(0, abyte0, abyte3);
		System.gc();
	}

	final void drawTitleScreen(Graphics g) {
		if(stateFrame == 1)
		{
			showScene = false;
			blinkMarked = false;
			menuScroll = 0;
			selectedIndex = 1;
			menuTitle = getString(2);
			menuLabels = new String[2];
			menuEnabled = new boolean[2];
			menuLabels[0] = getString(84);
			menuEnabled[0] = true;
			menuLabels[1] = getString(85);
			menuEnabled[1] = true;
		}
		handleMenuInput(g);
		drawSoftKeys(g, getString(89), null);
		// Either key bit in the mask confirms. Item 0 turns sound and music on, and any other item
		// turns them off.
		if((keyState & 0x202000) != 0)
		{
			if(selectedIndex == 0)
			{
				soundEnabled = true;
				musicEnabled = true;
			} else
			{
				soundEnabled = false;
				musicEnabled = false;
			}
			stateFrame = 0;
			state = 9;
		}
	}

	final void drawSplashScreen(Graphics g)
    {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		try
		{
			if(splashImage == null)
			{
				loadResourceFile("/Splash", false);
				byte abyte0[] = readEntry(splashIndex, false);
				splashImage = Image.createImage(abyte0, 0, abyte0.length);
				if(stretchX != 0.0F || stretchY != 0.0F)
				{
					int ai[] = new int[splashImage.getWidth() * splashImage.getHeight()];
					splashImage.getRGB(ai, 0, splashImage.getWidth(), 0, 0, splashImage.getWidth(), splashImage.getHeight());
					ImageScaler scaler = new ImageScaler(splashImage.getWidth(), splashImage.getHeight(), ai);
					ScaledImage scaled = scaler.scale(screenWidth, screenHeight, false);
					splashImage = Image.createRGBImage((int[])scaled.getPixels(), screenWidth, screenHeight, false);
				}
				releaseResources();
			}
			Engine.arrowImage = Image.createImage("/arrow.png");
			if(deviceFlags[3])
				Engine.lensFlareImage = Image.createImage("/lensflare.png");
			g.drawImage(splashImage, 0, 0, 20);
			// Advancing stateFrame here makes the sound play only once.
			if(stateFrame == 1)
			{
				stateFrame++;
				playSound(2, 1, 100);
			}
		}
		catch(Exception exception1)
		{
			ErrorLog.report(exception1, "load splash");
		}
		// Progress bar while the 3D scene is prepared
		if(loadStep < 6)
		{
			g.setColor(0xffffff);
			// The bar is 100 px wide, and the fill grows by 20 per step. At step 5 it is 98 px,
			// filling the inside.
			g.fillRect(screenWidth / 2 - 50, screenHeight - 14 - 1, 100, 4);
			g.setColor(0);
			g.fillRect((screenWidth / 2 - 50) + 1, screenHeight - 14, loadStep * 20 - 2, 2);
		}
		// The post-increment runs one step per call, and each step returns so the frame ends. Step
		// 6 leaves for state 6, and steps after that do nothing.
		switch(loadStep++)
		{
		case 1:
			blinkMarked = false;
			showScene = true;
			return;

		case 2:
			TextureLibrary.loadTextures();
			Engine.prepareScene();
			System.gc();
			previewItem = new MenuItem(true, "");
			previewItem.setMode(8);
			return;

		case 3:
			mesh = Engine.createMesh();
			return;

		case 4:
			previewItem.refresh();
			previewItem.mesh = mesh;
			return;

		case 5:
			return;

		case 6:
			transitionTimer = 0;
			stateFrame = 0;
			state = 6;
			menuMode = 0;
			selectedIndex = 0;
			break;

		default:
			break;
		}
	}

    final void drawMenuScreen(Graphics g)
    {
		// Subtraction binds before the shift, so the block of labels is centred vertically. For
		// example, a height of 320 with a lineHeight of 32 and 5 labels starts at 80.
		int i = screenHeight - lineHeight * menuLabels.length >> 1;
		int width = screenWidth;
		// Translucent bars drawn behind each menu entry
		if(shadePixels == null)
			try
			{
				shadePixels = new int[width];
				edgePixels = new int[width];
				barPixels = new int[width * (barHeight + 1)];
				// The alpha grows by 3 per pixel leftward from the right edge, capped at 136. The
				// edge row grows by 4, capped at 255. Colour bits stay zero and column 0 is never
				// written, so it stays fully transparent. barPixels holds barHeight rows of shade
				// plus one edge row.
				for(int k = width - 1; k > 0; k--)
				{
					shadePixels[k] = Math.min(136, (width - k) * 3) << 24;
					for(int i1 = 0; i1 < barHeight; i1++)
						barPixels[i1 * width + k] = shadePixels[k];

				}

				for(int l = width - 1; l > 0; l--)
				{
					edgePixels[l] = Math.min(255, (width - l) * 4) << 24;
					barPixels[barHeight * width + l] = edgePixels[l];
				}

			}
			catch(Exception exception)
			{
				ErrorLog.report(exception, "ball_menu");
			}
		g.setClip(0, 0, screenWidth, screenHeight);
		if(menuBackground == null)
			loadSplashImage();
		g.drawImage(menuBackground, 0, 0, 20);
		drawLabel(g, 0xffffff, 0, menuTitle.toUpperCase(), 10, 5, 20);
		if(showScene)
			renderScene(g);
        for(int index = 0; index < menuLabels.length; index++)
        {
            if(menuLabels[index] == null)
                break;
            // Empty labels take no row but still count in the centring above. A null label ends
            // the list.
            if(menuLabels[index].equals(""))
                continue;
			menuFont.measureString(menuLabels[index].toUpperCase());
			// l1 is negative. Skipping -l1 columns of the bar leaves it ending about 19 px past
			// the text. For example, a width of 240 and text 100 wide gives l1 = -121, so bar
			// columns 121..239 are drawn at x 0..118.
			int l1 = -1 - Math.max(0, screenWidth - Sprite.stringWidth - 20);
			try
			{
				g.drawRGB(barPixels, 0 - l1, width, 0, i + 1, width + l1, barHeight, true);
			}
			catch(RuntimeException runtimeexception)
			{
				runtimeexception.printStackTrace();
			}
			boolean flag2 = false;
			String s;
			if(21 == state || 30 == state || 34 == state)
				s = new String(menuLabels[index]);
			else
				s = new String(menuLabels[index].toUpperCase());
			// When the flag is set the label is skipped, so marked entries blink two frames off
			// and two on. This happens only while blinkTimer is below 12.
			if(blinkMarked && 30 != state && 21 != state && menuEnabled[index] && menuMarked[index] && blinkTimer < 12 && blinkTimer % 4 < 2)
				flag2 = true;
			if(!flag2)
			{
				int i2;
				if(index == selectedIndex)
				{
					i2 = 0xe78613;
					spriteSheet.paintFrame(g, 41, 3, i + 3, 0, 0, 0);
				} else
				if(menuEnabled[index])
					i2 = 0xffffff;
				else
					i2 = 0xfad474;
				// Later colour rules override earlier ones, so this order decides the final
				// colour.
				if(blinkMarked && menuMarked[index] && menuEnabled[index])
					i2 = 0xb9b9b9;
				if(29 == state && 8 == index)
					i2 = 0xfad474;
				if(state == 6 && (index == 6 || index == 0) && index != selectedIndex)
				{
					i2 = 0xff0000;
					// The icon shows on 4 of every 7 frames.
					if(showIgp && (stateFrame % 7) < 4 && index == 6)
						igpSprite.paintFrame(g, 0, 15 + Sprite.stringWidth + 3, i + Sprite.stringHeight, 0, 0, 20);
				}
				drawLabel(g, i2, 0, s, 15, i + 1, 20);
			}
			i += lineHeight;
		}

		blinkTimer++;
		if(state != 30 && state != 21)
		{
			boolean flag = false;
			if(blinkMarked)
            {
				for(int i1 = 0; i1 < menuLabels.length; i1++)
                {
					if(menuMarked[i1] && menuEnabled[i1])
                    {
                        flag = true;
                        break;
                    }
				}
			}
			if(flag)
			{
				int l3;
				// This reads as state != 29 || (marked && enabled). In state 29, entry 9 must
				// therefore exist.
				if(state != 29 || menuMarked[9] && menuEnabled[9])
					l3 = currentMode;
				else
					l3 = resumeMode;
				drawScrollingTitle(g, (new StringBuffer()).append(getString(78)).append(" ").append(getString(239 + l3 - 1)).append(" ").append(getString(79)).toString(), hintOffset);
			} else
			{
				// The scroll restarts at two thirds of the width whenever no hint is shown.
				titleScrollX = screenWidth - screenWidth / 3;
			}
		}
		if(pendingState != -1)
			drawSoftKeys(g, null, getString(87));
	}
}
