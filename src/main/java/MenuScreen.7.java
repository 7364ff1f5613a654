import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;
import javax.microedition.midlet.MIDlet;

final class MenuScreen implements Runnable {

	final void renderTransition(Graphics g) {
		switch (playMode) {
		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
			// An exit request from the world ends the round at once and goes to state 6,
			// regardless of hole.
			if (world != null && world.exitRequest != 0) {
				state = 0;
				world.release();
				world = null;
				System.gc();
				nextState = 6;
				roundActive = false;
				return;
			}
			// the round ends after the last hole of the chosen course
			switch (gameMode) {
			case 0: // '\0'
				if (currentHole == 17) {
					state = 0;
					world.release();
					world = null;
					System.gc();
					nextState = 6;
					roundActive = false;
					return;
				}
				break;

			case 1: // '\001'
				if (currentHole == 35) {
					state = 0;
					world.release();
					world = null;
					System.gc();
					nextState = 6;
					roundActive = false;
					return;
				}
				break;

			// gameMode 2 plays a single hole and then returns to hole selection.
			case 2: // '\002'
				world.release();
				world = null;
				System.gc();
				nextState = 16;
				roundActive = false;
				return;

			default:
				break;
			}
			currentHole++;
			break;

		case 3: // '\003'
			nextState = 16;
			return;

		case 4: // '\004'
			if (currentHole == 36) {
				state = 0;
				world.release();
				world = null;
				System.gc();
				nextState = 6;
				return;
			}
			currentHole++;
			break;

		default:
			break;
		}
		// Restarting the loader from step 0 loads the hole that currentHole now points to.
		state = 0;
		loadStep = 0;
		nextState = 5;
	}

	final int renderLoading(Graphics g, boolean flag) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		textFont.setPalette(11);
		textFont.drawString(g, getString(349), screenWidth / 2, screenHeight / 2, 33);
		g.setColor(0);

		g.setColor(0xffffff);
		g.fillRect(animTick2, barY, barWidth, 4);
		g.setColor(0);
		g.fillRect(animTick2 + 1, barY + 1, loadStep * barScale, 2);

		if (Engine.debugMode) {
			g.setColor(255, 255, 255);
			g.drawString((new StringBuffer()).append("Free mem: ")
					.append(Runtime.getRuntime().freeMemory() / 1024L).append("K")
					.append(" / ").append(Runtime.getRuntime().totalMemory() / 1024L)
					.append("K").toString(), screenWidth >> 2, 0, 0);
			g.drawString((new StringBuffer()).append("step: ").append(loadStep).toString(), screenWidth >> 2, 10,
					0);
		}
		// Post-increment means each frame runs one step and then moves on. Steps with no case (2,
		// 3, 5, 9) still take a frame and widen the bar by barScale.
		switch (loadStep++) {
		// The old world and caches are freed one frame before step 1 builds the new Engine, so
		// both are never held at once.
		case 0: // '\0'
			freeBuffers();
			clearLevelCache();
			mainItem.data = null;
			if (world != null) {
				world.release();
			}
			world = null;
			System.gc();
			break;

		case 1: // '\001'
			world = new Engine(loadedLevel);
			break;

		default:
			break;

		case 4: // '\004'
			if (paused2) {
				if (currentHole == difficultyLevel) {
					difficultyLevel++;
				} else {
					currentHole = difficultyLevel - 1;
				}
			}
			byte data[];
			loadResourceFile("/levels", false);
			data = readEntry(currentHole, false);
			releaseResources();
			world.load(data);
			data = null;
			System.gc();
			break;

		case 6: // '\006'
			// repeat this step until the world reports it is done
			if (world.loadStep(g) == 1) {
				// Undoing the increment makes the next frame run step 6 again.
				loadStep--;
			}
			break;

		case 7: // '\007'
			loadResourceFile("/MiniMapImage", true);
			byte imageData[] = readEntry(currentHole, false);
			releaseResources();
			MiniMap.image = Image.createImage(imageData, 0, imageData.length);
			imageData = null;
			// Scaling is skipped only when scaleX is exactly 1.0. The height still uses scaleY.
			if (scaleX != 1.0F) {

				int width = MiniMap.image.getWidth();
				int height = MiniMap.image.getHeight();
				int pixels[] = new int[width * height];
				MiniMap.image.getRGB(pixels, 0, width, 0, 0, width, height);
				RgbScaler scaler = new RgbScaler(width, height, pixels);
				pixels = null;
				// Sizes are truncated toward zero. For example, 60 px at scale 1.5 gives 90, and
				// 61 px at 1.5 gives 91.
				width = (int) (scaleX * (float) width);
				height = (int) (scaleY * (float) height);
				ScaledPixels scaled = scaler.scale(width, height, true);
				scaler = null;
				MiniMap.image = Image.createRGBImage((int[]) scaled.getPixels(), width, height, true);
				scaled = null;
			}
			break;

		case 8: // '\b'
			world.finishLoading(g, flag);
			// sizes and origins hold one x,y pair per hole, so hole 3 reads entries 6 and 7.
			MiniMap.halfWidth = (float) MiniMap.sizes[currentHole << 1] / 2.0F;
			MiniMap.halfHeight = (float) MiniMap.sizes[(currentHole << 1) + 1] / 2.0F;
			MiniMap.width = MiniMap.image.getWidth();
			MiniMap.height = MiniMap.image.getHeight();
			MiniMap.x = screenWidth - MiniMap.width;
			// Subtraction binds tighter than the shift, so this centres the minimap vertically:
			// (screenHeight - height) / 2. For example, (320 - 100) >> 1 = 110.
			MiniMap.y = screenHeight - MiniMap.height >> 1;
			MiniMap.originX = MiniMap.origins[currentHole << 1];
			MiniMap.originY = MiniMap.origins[(currentHole << 1) + 1];
			break;

		case 10: // '\n'
			nextState = 3;
			break;
		}

		return 0;
	}

	final int renderGame(Graphics g) {
		updateTime = System.currentTimeMillis();
		world.update();
		int result = world.getResult();
		updateTime = System.currentTimeMillis() - updateTime;
		renderTime = System.currentTimeMillis();
		world.render(g);
		if (Engine.messageTimer <= 0) {
			g.setClip(0, screenHeight - PowerMeter.height, screenWidth, PowerMeter.height);
			hudSprite.paintFrame(g, PowerMeter.frame,
					-hudSprite.frameRects[(hudSprite.frameOffsets[PowerMeter.frame] << 2) + 1],
					-hudSprite.frameRects[(hudSprite.frameOffsets[PowerMeter.frame] << 2) + 2] + screenHeight - 6,
					4, 0, 0);
		}
		renderTime = System.currentTimeMillis() - renderTime;
		if (Engine.debugMode) {
			g.setColor(0xffffff);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawString((new StringBuffer()).append("FPS: ").append(fpsValue).toString(), screenWidth >> 1, 40, 0);
			g.drawString((new StringBuffer()).append("Free mem: ")
					.append(Runtime.getRuntime().freeMemory() / 1024L).append("K")
					.append(" / ").append(Runtime.getRuntime().totalMemory() / 1024L)
					.append("K").toString(), screenWidth >> 2, 15, 0);
			g.drawString((new StringBuffer()).append("update: ").append(updateTime).toString(), screenWidth >> 1,
					85, 0);
			g.drawString((new StringBuffer()).append("render: ").append(renderTime).toString(), screenWidth >> 1,
					100, 0);
		}
		// For example, MIN = 30500 shows (90000 - 30500) / 1000 = 59 seconds.
		g.setClip(0, 0, screenWidth, screenHeight);
		labelFont.setPalette(0);
		// remaining seconds of the 90 second play time
		drawLabel(g, 0xff0000, 0, (new StringBuffer()).append(getString(402)).append(":")
				.append((90000L - MIN) / 1000L).toString(), screenWidth / 2, screenHeight - 45, 17);
		return result;
	}

	final void renderFrame(Graphics g) {
		// state counts frames since it was last reset to 0. Screens that build themselves when
		// state == 1 therefore do so on the first frame after a switch.
		state++;
		g.setColor(0xffffff);
		if (nextState == 3) {
			if (world.phase == 1 && !paused) {
				paused = true;
			}
			if (world.phase == 11 && paused) {
				paused = false;
			}
			// Time only counts once lastTickTime is set. The first frame in state 3 after another
			// state, or after the loop saw the screen hidden, adds 0 ms.
			Long long1 = new Long(0L);
			if (lastTickTime > 0L) {
				long now = System.currentTimeMillis();
				long1 = new Long(now - lastTickTime);
			}
			lastTickTime = System.currentTimeMillis();
			// Play time accumulates only while paused is true. paused is set when world.phase is 1
			// and cleared when it is 11.
			if (paused) {
				MIN += long1.longValue();
			}
			// the round ends once 90 seconds of play have passed
			if (MIN > 90000L) {
				state = 0;
				clearLevelCache();
				System.gc();
				mainItem.reset();
				nextState = 51;
				return;
			}
		} else {
			lastTickTime = 0L;
		}
		switch (nextState) {
		case 0: // '\0'
			drawBlackFrame(g);
			return;

		default:
			return;

		case 2: // '\002'
			renderOptions(g);
			return;

		case 8: // '\b'
			drawTitleScreen(g);
			return;

		case 9: // '\t'
			drawSplashScreen(g);
			return;

		case 10: // '\n'
			paintOptions(g);
			return;

		case 4: // '\004'
			world.render(g);
			world.advance();
			world.advanceOverlay();
			if (keysPressed != 0 || Engine.messageTimer == 0) {
				keysPressed = 0;
				state = 0;
				if (playMode == 0 && gameMode == 2 || playMode == 3) {
					nextState = 16;
					selectedOption = 1;
					return;
				}
				returnState = -1;
				nextState = 15;
				clearTransition();
				playMusic2(0, 1, 100);
			}
			return;

		case 5: // '\005'
			renderLoading(g, false);
			return;

		case 6: // '\006'
			renderDialog(g);
			return;

		case 13: // '\r'
			drawNetwork(g);
			return;

		case 14: // '\016'
			renderNotice(g);
			return;

		case 3: // '\003'
			// While a message is showing, keys are ignored. Otherwise a key in 0x1200000 opens the
			// pause menu instead of running the game frame.
			if (Engine.messageTimer > 0 || (keysPressed & 0x1200000) == 0) {
				switch (renderGame(g)) {
				default:
					return;

				case 11: // '\013'
					if (playMode == 5) {
						world.release();
						world = null;
						System.gc();
						if (actionType == 5) {
							nextState = 6;
						} else {
							returnState = 6;
							playMode = actionType;
							courseIndex = nextModeB;
							gameMode = nextSubModeB;
							level[0] = nextLayers[0];
							level[1] = nextLayers[1];
							courseIndex2 = musicVolume;
							loadedLevel = nextLevel;
							currentHole = cameraZoom;
							nextState = 23;
						}
						state = 0;
						resetInput(5);
						return;
					}
					state = 0;
					nextState = 4;
					return;

				case 10: // '\n'
					world.release();
					world = null;
					System.gc();
					state = 0;
					nextState = 6;
					resetInput(5);
					return;
				}
			}
			enterPauseMenu();
			return;

		case 32: // ' '
			renderWorld(g);
			return;

		case 15: // '\017'
			if (playMode == 4) {
				drawTotals(g);
				return;
			}
			paintHole(g);
			return;

		case 16: // '\020'
			drawHoleSelection(g);
			return;

		case 17: // '\021'
			drawInfo(g);
			return;

		case 18: // '\022'
			drawMainMenu(g);
			return;

		case 33: // '!'
			renderLoading(g, true);
			return;

		case 25: // '\031'
			renderTransition(g);
			return;

		case 26: // '\032'
			paintMainMenu(g);
			return;

		case 27: // '\033'
			paintStartScreen(g);
			return;

		case 11: // '\013'
			paintProfile(g);
			return;

		case 12: // '\f'
			paintPageSelect(g);
			return;

		case 28: // '\034'
			drawCustomize(g);
			return;

		case 21: // '\025'
			drawSettings(g);
			return;

		case 29: // '\035'
			drawGameSetup(g);
			return;

		case 30: // '\036'
			paintUpgrades(g);
			return;

		case 31: // '\037'
			renderScores(g);
			return;

		case 34: // '"'
			paintSummary(g);
			return;

		case 35: // '#'
			paintFrame(g);
			return;

		case 23: // '\027'
			applySelection(g);
			return;

		case 36: // '$'
			renderLanguage(g);
			return;

		case 37: // '%'
			renderMenu(g);
			return;

		case 38: // '&'
			quitToMainMenu(g);
			return;

		case 39: // '\''
			drawState(g);
			return;

		case 40: // '('
			handleInput(g);
			return;

		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
			drawAboutScreen(g);
			break;
		}
	}

	final void renderLanguage(Graphics g) {
		try {
			// The menu is built only on the first frame after state was reset.
			if (state == 1) {
				selectionLocked = false;
				selectionDone = false;
				scrollOffset = 0;
				selectedOption = 1;
				menuTitle = getString(10);
				menuItems = new String[2];
				menuItemEnabled = new boolean[2];
				for (int index = 0; index < 2; index++) {
					menuItems[index] = getString(84 + index);
					menuItemEnabled[index] = true;
				}
				drawMenuScreen(g);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex, "doSelectLanguage");
		}
		handleMenuInput(g);
		drawSoftKeys(g, getString(89), getString(87));
		try {
			// Option 1 returns to returnState. Option 0 goes to state 51. Keys in 0x1400000 act
			// like option 1.
			if ((keysPressed & 0x202000) != 0) {
				if (selectedOption == 1) {
					nextState = returnState;
					selectedOption = defaultOption;
					state = 0;
				} else {
					nextState = 51;
					clearLevelCache();
					System.gc();
					mainItem.reset();
				}
				state = 0;
			} else if ((keysPressed & 0x1400000) != 0) {
				nextState = returnState;
				selectedOption = defaultOption;
				state = 0;
			}
		} catch (Exception e) {
			ErrorLogger.log(e, "doSelectLanguage-2");
		}
	}

	final void quitToMainMenu(Graphics g) {
		try {
			if (state == 1) {
				selectionLocked = false;
				selectionDone = false;
				scrollOffset = 0;
				selectedOption = 1;
				menuTitle = getString(48);
				menuItems = new String[2];
				menuItemEnabled = new boolean[2];
				for (int index = 0; index < 2; index++) {
					menuItems[index] = getString(84 + index);
					menuItemEnabled[index] = true;
				}
				drawMenuScreen(g);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex, "doQuittoMainMenu");
		}
		handleMenuInput(g);
		drawSoftKeys(g, getString(89), getString(87));
		try {
			// Option 1 returns to returnState and option 0 goes to state 6. Keys in 0x1400000 act
			// like option 1.
			if ((keysPressed & 0x202000) != 0) {
				if (selectedOption == 1) {
					nextState = returnState;
					selectedOption = defaultOption;
					state = 0;
				} else {
					nextState = 6;
				}
				state = 0;
			} else if ((keysPressed & 0x1400000) != 0) {
				nextState = returnState;
				selectedOption = defaultOption;
				state = 0;
			}
		} catch (Exception e) {
			ErrorLogger.log(e, "doQuittoMainMenu");
		}
	}

	static boolean paused = false;
	static long MIN = 0L;
	static long lastTickTime = 0L;
	static String textValue;
	static boolean[] flags = { false, false, false, false };
	private static final int[][] levelData;
	static Sprite hudSprite;
	static int storedValue;
	static int storedCount;
	static int animTick2;
	static int barY;
	static int barWidth;
	static int barScale;
	int returnState = -1;
	int nextState;
	boolean active;
	static int currentHole;
	static int difficultyLevel;
	static boolean paused2;
	int loadStep;
	int storedIndex;
	static int loadedLevel;
	static MenuItem[] level;
	static MenuItem activeItem;
	static MenuItem mainItem;
	private static Engine world;
	long pauseStart;
	long lastTime;
	long pausedTotal;
	static Graphics3D graphics3D;
	static Mesh mesh;
	static Transform transform;
	static boolean optionEnabled;
	static boolean extraEnabled;
	static int playMode;
	static int courseIndex;
	static int gameMode;
	static int courseIndex2;
	byte scrollOffset;
	int selectedOption;
	byte defaultOption = 1;
	String menuTitle;
	String[] menuItems;
	boolean[] menuItemEnabled;
	public static boolean roundActive;
	static int screenWidth;
	static int screenHeight;
	static int lastKey;
	static float scaleX;
	static float scaleY;
	static float stretchX;
	static float stretchY;
	static int splashIndex;
	static int layoutValue;
	static Sprite labelFont;
	static Sprite textFont;
	static Sprite extraSprite;
	LcdCanvas gameCanvas;
	OverlayCanvas displayCanvas;
	static int storedState;
	static boolean doubleBuffered;
	static Image splashImage;
	private boolean selectionLocked;
	private static int actionType;
	private static int nextModeB;
	private static int nextSubModeB;
	private static MenuItem[] nextLayers;
	private static int nextLevel;
	private static int musicVolume;
	private static int cameraZoom;
	private int layoutOffset;
	static int timerValue;
	static int eventCode;
	static int anchorX;
	static int anchorY;
	private int[] valueBuffer;
	private boolean ready;
	static int itemCount;
	String updateUrl = null;
	static int statusCode;
	private static byte repeatDelay;
	private static boolean repeatPhase;
	private static int repeatStart;
	private static boolean repeatActive;
	static int state;
	static long fpsValue;
	static long startOfFrame;
	static long updateTime;
	static long renderTime;
	static Image backBuffer;
	static Graphics backBufferGraphics;
	static Graphics screenGraphics;
	static boolean paintDone;
	static int inputDelay;
	static int keysDown;
	static int keysPressed;
	static int previousKeys;
	private static int keysReleased;
	private static int keysNew;
	static Random random;
	static int musicTrack;
	private boolean selectionDone;
	static int displayValue;
	private static String appPropertyKey;
	static int cameraAngle;
	static int iAngle;
	static String[][] strArray;
	static int[] iArray;
	static boolean openUpdateUrl;
	static boolean openLink;

	static final void startTimer(byte delay) {
		repeatActive = true;
		repeatDelay = delay;
		repeatPhase = true;
		repeatStart = state;
		checkTimer();
	}

	static final void checkTimer() {
		// After startTimer the first gap is always 5 frames. The gap then alternates between
		// repeatDelay and 5, and repeatDelay drops by 5 after each 5-frame gap while it is above
		// 5. With delay 20, sounds play at +5, +20, +25, +35, +40, then every 5 frames.
		if (!repeatActive || state < repeatStart + (repeatPhase ? (byte) 5 : repeatDelay)) {
			return;
		}
		playSound2(100);
		repeatPhase = !repeatPhase;
		if (!repeatPhase && repeatDelay > 5) {
			repeatDelay -= 5;
		}
		repeatStart = state;
	}

	static final void stopTimer() {
		repeatActive = false;
	}

	final void resumeGame() {
		if (flags[2]) {
			Display.getDisplay(GloftPG073D.instance).setCurrent(displayCanvas);
		} else {
			Display.getDisplay(GloftPG073D.instance).setCurrent(gameCanvas);
		}
		// active is true while the screen is hidden, so the hidden duration is added to
		// pausedTotal here.
		if (active) {
			lastTime = System.currentTimeMillis();
			pausedTotal += lastTime - pauseStart;
		}
		active = false;
	}

	final void pauseGame() {
		Display.getDisplay(GloftPG073D.instance).setCurrent(null);
		hideNotify();
	}

	/**
	 * Hiding during play opens the pause menu, so the round does not resume unattended.
	 */
	protected final void hideNotify() {
		active = true;
		if (nextState == 3) {
			enterPauseMenu();
		} else {
			stopSounds();
		}
		clearTransition();
		freeBuffers();
	}

	protected final void showNotify() {
		active = false;
		// Music resumes in every state except 14.
		if (musicTrack >= 0 && nextState != 14) {
			playMusic2(musicTrack, 1, 100);
		}
		if (nextState != 8 && nextState != 36 && nextState != 38) {
			if (nextState == 14) {
				return;
			}
			if (nextState == 9) {
				// The splash is reloaded only if it was freed. It is stretched to full screen when
				// either stretch factor is nonzero.
				if (splashImage == null) {
					try {
						loadResourceFile("/Splash", false);
						byte[] data = readEntry(splashIndex, false);
						splashImage = Image.createImage(data, 0, data.length);
						if (stretchX != 0.0F || stretchY != 0.0F) {
							int[] pixels = new int[splashImage.getWidth() * splashImage.getHeight()];
							splashImage.getRGB(pixels, 0, splashImage.getWidth(), 0, 0, splashImage.getWidth(),
									splashImage.getHeight());
							RgbScaler scaler = new RgbScaler(splashImage.getWidth(), splashImage.getHeight(),
									pixels);
							ScaledPixels scaled = scaler.scale(screenWidth, screenHeight, false);
							splashImage = Image.createRGBImage((int[]) scaled.getPixels(), screenWidth,
									screenHeight, false);
						}
						releaseResources();
					} catch (Exception ex) {
						ErrorLogger.log(ex, "load splash");
					}
				}
				screenGraphics.drawImage(splashImage, 0, 0, 20);
			}
			return;
		}
		selectedOption = 1;
	}

	public final void enterPauseMenu() {
		state = 0;
		prepareIngameMenu();
		// Restores the saved view settings before the pause menu appears.
		ViewSettings.first = ViewSettings.firstSaved;
		ViewSettings.second = ViewSettings.secondSaved;
		ViewSettings.third = ViewSettings.thirdSaved;
		stopSounds();
		freeBuffers();
		clearTransition();
		nextState = 14;
		defaultOption = 0;
		selectedOption = 0;
	}

	private final void updateKeyState() {
		// A fresh press that shares no bit with the keys held last poll counts as switching keys,
		// so every previously held key is marked released.
		if (previousKeys != 0 && keysNew != 0 && (previousKeys & keysNew) == 0) {
			keysReleased = previousKeys;
		}
		// Released bits are cleared before new ones are set, so a key released and pressed again
		// in the same poll stays down. Afterwards only released bits that were also newly pressed
		// survive.
		keysDown &= ~keysReleased;
		keysDown |= keysNew;
		keysReleased &= keysNew;
		keysNew = 0;
		// pressed = down now but not down in the previous frame
		keysPressed = keysDown & ~previousKeys;
		previousKeys = keysDown;
	}

	public final void paint(Graphics g) {
		paintDone = false;
		screenGraphics = g;
		// With double buffering the frame is drawn to backBuffer and copied to the screen with a
		// single drawImage.
		if (doubleBuffered) {
			screenGraphics = g;
			g = backBufferGraphics;
		}
		renderFrame(g);
		if (doubleBuffered && screenGraphics != null) {
			screenGraphics.drawImage(backBuffer, 0, 0, 0);
		}
		paintDone = true;
	}

	public final void run() {
		((MIDlet) GloftPG073D.instance).getAppProperty(appPropertyKey);
		while (nextState != 1) {
			fpsValue = System.currentTimeMillis() - startOfFrame;
			startOfFrame = System.currentTimeMillis();
			if (fpsValue > 0L) {
				// Elapsed milliseconds become frames per ten seconds, so 120 means 12.0 fps. With
				// the 83 ms floor below, the value tops out at 10000 / 83 = 120. An elapsed time
				// of zero leaves the raw 0 in place.
				fpsValue = 10000L / fpsValue;
			}
			// While hidden there is no input polling or drawing. lastTickTime is cleared so hidden
			// time never adds to play time.
			if (!active) {
				lastTime = System.currentTimeMillis();
				if (inputDelay > 0) {
					inputDelay--;
				}
				updateKeyState();
				if (flags[2]) {
					try {
						renderFrame(this.displayCanvas.currentGraphics());
					} catch (Exception e) {
					}
					((GameCanvas) displayCanvas).flushGraphics();
				} else {
					((Canvas) gameCanvas).repaint();
				}
			} else {
				lastTickTime = 0L;
			}
			try {
				// each frame lasts at least 83 ms
				while (System.currentTimeMillis() - startOfFrame < 83L) {
					Thread.yield();
				}
				// The loop waits until paint has finished, so a new frame never starts before the
				// previous repaint completes.
				while (!paintDone) {
					Thread.yield();
				}
				// Collection runs whenever the frame counter is a multiple of 128, including the
				// frame where state is still 0 right after a reset.
				if (state % 128 == 0) {
					System.gc();
					Thread.yield();
				}
			} catch (Exception exception) {
			}
			if (openLink) {
				try {
					((MIDlet) GloftPG073D.instance).platformRequest(strArray[cameraAngle][iArray[iAngle]]);
				} catch (Exception exception) {
					System.out.println(exception);
				}
				// Once a link request has been made the loop ends through state 1, even if the
				// request threw.
				nextState = 1;
			}
			if (openUpdateUrl) {
				try {
					((MIDlet) GloftPG073D.instance).platformRequest(updateUrl);
				} catch (Exception exception) {
					System.out.println(exception);
				}
				nextState = 1;
			}
		}
		// Settings are saved before the MIDlet is destroyed.
		if (nextState == 1) {
			syncSettings(true);
			GloftPG073D.instance.destroyApp(true);
		}
	}

	static final void resetInput(int numFramesToDelay) {
		inputDelay = numFramesToDelay;
		// delay numFramesToDelay input polls
		keysDown = keysPressed = previousKeys = keysReleased = keysNew = 0;
	}

	public final void keyPressed(int key) {
		// Presses during the input delay are dropped, not queued.
		if (inputDelay > 0) {
			return;
		}
		keysNew |= keyToMask(key);
		// In states 6 and 14 the press is also passed to pushKey.
		if (nextState == 6 || nextState == 14) {
			pushKey(keyToMask(key));
			isAudioReady();
		}
		return;
	}

	public final void keyHeld(int key) {
		keysReleased |= keyToMask(key);
	}

	// maps a key code to the game's key bit mask
	private final int keyToMask(int key) {
		switch (key) {
		case 48: // '0'
		case 32: // ' '
			return 256;

		case 49: // '1'
		case 114: // 'r'
		case 101: // 'e'
			return 512;

		case 50: // '2'
		case 116: // 't'
		case 121: // 'y'
			return 1024;

		case 51: // '3'
		case 105: // 'i'
		case 117: // 'u'
			return 2048;

		case 52: // '4'
		case 100: // 'd'
		case 102: // 'f'
			return 4096;

		case 53: // '5'
		case 103: // 'g'
		case 104: // 'h'
			return 8192;

		case 54: // '6'
		case 106: // 'j'
		case 107: // 'k'
			return 16384;

		case 55: // '7'
		case 99: // 'c'
		case 120: // 'x'
			return 32768;

		case 56: // '8'
		case 98: // 'b'
		case 118: // 'v'
			return 65536;

		case 57: // '9'
		case 109: // 'm'
		case 110: // 'n'
			return 131072;

		case 35: // '#'
			return 524288;

		case 42: // '*'
			return 262144;
		}
		// Negative key codes use one of two tables chosen by lastKey. Any unmapped code returns 0,
		// so that key has no effect.
		if (lastKey == 5) {
			switch (key) {
			case -1: // '\377'
				return 1024;

			case -2: // '\376'
				return 4096;

			case -5: // '\373'
				return 16384;

			case -6: // '\372'
				return 65536;

			case -20: // '\354'
				return 8192;

			case -21: // '\353'
				return 2097152;

			case -22: // '\352'
				return 4194304;
			}
		} else {
			switch (key) {
			case -1: // '\377'
				return 1024;

			case -2: // '\376'
				return 65536;

			case -3: // '\375'
				return 4096;

			case -4: // '\374'
				return 16384;

			case -5: // '\373'
				return 8192;

			case -6: // '\372'
				return 2097152;

			case -7: // '\371'
				return 4194304;

			case -8: // '\370'
				return 8388608;

			case -11: // '\365'
				return 0x1000000;
			}
		}
		return 0;
	}

	/**
	 * Both ends are inclusive, so randomRange(1, 6) yields 1 to 6. max must be at least min,
	 * because max == min - 1 divides by zero.
	 */
	static final int randomRange(int min, int max) {
		return min + Math.abs(random.nextInt()) % (max - min + 1);
	}
}
