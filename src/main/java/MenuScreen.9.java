import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;
import javax.microedition.midlet.MIDlet;

final class MenuScreen implements Runnable {
  static String statusText;
  static boolean[] flags = { false, false, false, false };
  static short[] menuStates = { 2, 0, 0, 0 };
  static int cursorRow;
  static short[][] levelCodes;
  int nextState;
  static int currentHole;
  static boolean paused2;
  static PlayerState[] players;
  static PlayerState mapLayerA;
  static Mesh mesh;
  static Transform isAudioReady;
  static int actionType;
  static boolean[] holeDone;
  static boolean[] buttonPressed;
  Image background;
  static int frame;
  static int screenWidth;
  static int screenHeight;
  static SpriteSheet font;
  static SpriteSheet smallFont;
  static SpriteSheet[] screens;
  private int[] aimHistory;
  private static int difficulty;
  static int[] charges;
  static int state;
  static int pressedKeys;
  static String archivePath;
  static int animTick;
  static int[] entryOffsets;
  static byte[][] cache;
  static byte[][] levelData;
  static long projA;
  static long lastUpdateMillis;
  static long accumulatedMillis;
  static long deltaMillis;
  static int angle;
  public static float aspectX;
  public static float aspectY;
  static Camera camera;
  public static Transform cameraTransform;
  static int[] historyX;
  static int[] bestScores;
  static int[] historyXTemp;
  static int[] courseScores;
  static final int[] courseMaxScores;
  static int cameraAngle;
  static int selected;
  static SpriteSheet titleSprite;
  static SpriteSheet[] allScreens;
  static String[][] textTables;
  static String[] labelTexts;
  static String[] helpTexts;
  static int[] scoreValues;
  static int tutorialStep;
  static int controlMode;
  static boolean initialized;
  static SpriteSheet loadingScreen;
  int[] frameIndex = new int[2];
  int[] frameNumber = new int[2];
  int[] animId = new int[2];
  boolean[] animDone = new boolean[2];
  int boardWidth = 42;
  int boardHeight = 32;
  int boardDepth = 2;
  static int baseIndex;
  static boolean confirmed;
  static int targetFps;

  /**
   * Valid indices run 0 to animTick-2, because an entry's size is the gap to the next offset in
   * entryOffsets. A zero-size entry gives null.
   */
  static final byte[] readEntry(int index, boolean direct) {
    if (index >= 0 && index < animTick - 1) {
      int size = entryOffsets[index + 1] - entryOffsets[index];
      if (size == 0) return null;
      if (cache != null) {
        if (direct) {
          byte[] copy = new byte[size];
          System.arraycopy(cache, index, copy, 0, size);
          return copy;
        }
        return cache[index];
      }
      // Not cached: read the entry straight from the archive resource
      byte[] data = null;
      try {
        InputStream in;
        (in = "a".getClass().getResourceAsStream(archivePath)).skip(2 + animTick * 4 + entryOffsets[index]);
        data = new byte[size];
        in.read(data);
        in.close();
      } catch (Exception ex) {
        ErrorLogger.log(ex, "Lib[" + archivePath + "]->GetData(" + index + ", " + direct + ")");
      }
      System.gc();
      return data;
    }
    return null;
  }

  /**
   * entryIndex, when given, holds a little-endian 16-bit count followed by that many little-endian
   * 16-bit string end positions. For example, bytes 03 00 give a count of 3.
   */
  static final void setEntry(int n, byte[] entryData, byte[] entryIndex) {
    levelData[n] = entryData;
    if (entryIndex != null) {
      int count = (entryIndex[0] & 0xFF) | ((entryIndex[1] & 0xFF) << 8);
      levelCodes[n] = new short[count];
      for (int i = 0; i < count; i++)
        levelCodes[n][i] = (short) ((entryIndex[2 + i * 2] & 0xFF) + ((entryIndex[3 + i * 2] & 0xFF) << 8));
    } else {
      buildIndex(n);
    }
  }

  static final void clearEntry(int n) {
    levelCodes[n] = null;
    levelData[n] = null;
    System.gc();
  }

  /**
   * Every zero byte ends a string. The stored position is one past that zero, which is where the
   * next string starts. For "ab\0c\0" this gives {3, 5}.
   */
  static final void buildIndex(int n) {
    int count = 0;
    for (int i = 0; i < levelData[n].length; i++)
      if (levelData[n][i] == 0) count++;
    levelCodes[n] = new short[count];
    int idx = 0;
    for (int i = 0; i < levelData[n].length; i++)
      if (levelData[n][i] == 0) levelCodes[n][idx++] = (short) (i + 1);
  }

  /**
   * String id starts where id-1 ended (or at 0) and leaves out its terminator. With {3, 5}, id 0
   * is start 0, length 2 ("ab"), and id 1 is start 3, length 5-3-1 = 1 ("c"). Masking with 0xFFFF
   * reads positions as unsigned, up to 65535.
   */
  static final String getString(int id) {
    if (levelData[0] != null && id >= 0 && id < levelCodes[0].length) {
      int start = (id == 0) ? 0 : levelCodes[0][id - 1] & 0xFFFF;
      int length = (levelCodes[0][id] & 0xFFFF) - start - 1;
      if (length == 0) return "";
      return new String(levelData[0], start, length);
    }
    System.out.println("ERROR: GetString(0, " + id + ")");
    return "???";
  }

  /**
   * Maps a text colour to a font palette. White chooses by the second colour, and any unlisted
   * colour falls back to palette 0.
   */
  static final void drawLabel(Graphics g, int colour, int rgb, String text, int x, int y, int anchor) {
    switch (colour) {
      case 16438388:
        font.setFontIndex(5);
        break;
      case 16766812:
      case 16766071:
        font.setFontIndex(5);
        break;
      case 12171705:
        font.setFontIndex(4);
        break;
      case 16711680:
        font.setFontIndex(2);
        break;
      case 15400704:
        font.setFontIndex(6);
        break;
      case 52479:
        font.setFontIndex(7);
        break;
      case 16777215:
        if (rgb == 2694300) font.setFontIndex(9);
        else if (rgb == 0) font.setFontIndex(0);
        else font.setFontIndex(11);
        break;
      case 15173139:
        font.setFontIndex(1);
        break;
      case -10404:
        font.setFontIndex(8);
        break;
      default:
        font.setFontIndex(0);
    }
    font.drawString(g, text, x, y + 2, anchor);
  }

  /**
   * Returns early when the angle is unchanged, so the projection is only rebuilt on a real change.
   */
  static final void setAngle(int angle) {
    if (MenuScreen.angle == angle) return;
    MenuScreen.angle = angle;
    double sine;
    double cosine;

    // 4096 angle units equal pi radians, so 1024 is 45 degrees and its cotangent ar is 1.
    sine = Math.sin(MenuScreen.angle * 3.141592653589793 / 4096.0);
    cosine = Math.cos(MenuScreen.angle * 3.141592653589793 / 4096.0);
    final double ar = cosine / sine;
    final double ratio = (double) screenWidth / (double) screenHeight;
    final double altar = ar / ratio;
    final double altarwh = Math.sqrt(1.0 + altar * altar);
    final double ar3 = Math.sqrt(1.0 + ar * ar);
    aspectX = (float) altar;
    aspectY = (float) ar;

    // These fields hold unit vectors in fixed point, where 16384 is 1.0. At angle 1024 on a square
    // screen, altarwh is sqrt 2 and d1 is about 11585, so projA and lastUpdateMillis are both
    // about -11585.
    double d1 = altar * 16384.0 / altarwh;
    double d2 = -16384.0 / altarwh;
    projA = -(long) d1;
    lastUpdateMillis = (long) d2;
    d1 = ar * 16384.0 / ar3;
    d2 = -16384.0 / ar3;
    accumulatedMillis = -(long) d1;
    deltaMillis = (long) d2;
    // 45 degrees per 512 units, so angle 1024 gives 90, and 98 after the +8.
    float fovAngle = 45.0F * MenuScreen.angle / 512.0F;
    camera.setPerspective(fovAngle + 8.0F, (float) ratio, 40.0F, 32767.0F);

    float[] array = new float[16];
    array[0] = aspectX;
    array[5] = aspectY;
    // The values in slots 10 and 11 match near 40 and far 32767 from setPerspective above:
    // (f+n)/(n-f) = -1.00244 and 2fn/(n-f) = -80.098. They must be recomputed if either plane
    // changes.
    array[10] = -1.0024445F;
    array[11] = -80.09778F;
    // Transform.set reads row-major, so this slot puts -z into w.
    array[14] = -1.0F;
    cameraTransform.set(array);
  }

  /**
   * Keeps the last four values in both arrays, with the newest at index 3.
   */
  static final void pushKey(int n) {
    System.arraycopy(historyX, 1, historyXTemp, 0, 3);
    System.arraycopy(historyXTemp, 0, historyX, 0, 3);
    historyX[3] = n;
    System.arraycopy(bestScores, 1, courseScores, 0, 3);
    System.arraycopy(courseScores, 0, bestScores, 0, 3);
    bestScores[3] = n;
  }

  /**
   * True only when the last four pushed values equal courseMaxScores in order. A match also clears
   * the holeDone and buttonPressed flags.
   */
  static final boolean isAudioReady() {
    for (int i = 0; i < 4; i++)
      if (bestScores[i] != courseMaxScores[i]) return false;
    for (int i = 0; i < 5; i++)
      holeDone[i] = false;
    for (int i = 0; i < 3; i++)
      buttonPressed[i] = false;
    return true;
  }

  /**
   * Only action type 4 changes charges. Each of the five charges is capped at 17, and hole 17
   * fills all of them.
   */
  static final void decayCharges() {
    if (actionType == 4) {
      for (int i = 0; i < 5; i++) {
        charges[i] += Math.abs(randomRange(0, 3));
        if (charges[i] > 17) charges[i] = 17;
      }
      if (currentHole == 17) {
        for (int i = 0; i < 5; i++)
          charges[i] = 17;
      }
    }
  }

  final void resetItems() {
    if (MenuScreen.players == null) return;
    for (int i = 0; i < 2; i++) {
      if (players[i] == null) continue;
      // Each player present gets 36 slots set to 127. Null players are skipped.
      players[i].items = new int[36];
      for (int j = 0; j < 36; j++)
        players[i].items[j] = 127;
    }
  }

  final void enter() {
    loadingScreen = font;
    if (textTables == null) initSound();
    // This loop stops at the first table that is not null, so at least one table must survive
    // initSound.
    for (cameraAngle = 0; textTables[cameraAngle] == null; cameraAngle++)
      ;
    scoreValues = new int[4];
    computeVisible();
    if (allScreens == null) nextState = 39;
    else nextState = 40;
    if (!initialized) {
      initialized = true;
    }
    // Anchor 40 is BOTTOM|RIGHT, which pins the text to the lower-right corner.
    loadingScreen.pushState(3);
  }

  final void cleanupMenu() {
    allScreens = null;
    titleSprite = null;
    textTables = (String[][]) null;
    labelTexts = null;
    helpTexts = null;
    scoreValues = null;
    frameIndex[1] = 0;
    frameNumber[1] = 0;
    animDone[1] = false;
  }

  final void drawSprite(int n, Graphics g, int x, int y) {
    screens[n].drawAt(g, animId[n], frameNumber[n], x, y, 0, 0, 0);
    int framesInSequence;
    if ((framesInSequence = screens[n].frameDuration(animId[n], frameNumber[n])) != 0) {
      if (++frameIndex[n] >= framesInSequence) {
        frameIndex[n] = 0;
        frameNumber[n]++;
      }
      // A zero frame duration holds the current frame. animDone is set once the last frame of the
      // sequence is reached.
      if (frameNumber[n] + 1 >= screens[n].sequenceLength(animId[n]))
        animDone[n] = true;
    }
  }

  final void drawMenuBackground(Graphics g) {
    g.setColor(-15044860);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.fillRect(0, 0, screenWidth, screenHeight);
    loadingScreen.setFontIndex(1);
    loadingScreen.drawString(g, getString(349), screenWidth - 2, screenHeight - 2, 40);
    if (background == null) loadSplashImage();
    g.drawImage(background, 0, 0, 20);
    drawSprite(1, g, screenWidth >> 1, screenHeight - boardWidth);
    g.setColor(-15044860);
    g.fillRect(0, screenHeight - boardWidth - (boardHeight >> 1) + boardDepth, screenWidth, boardDepth);
    g.fillRect(0, screenHeight - boardWidth + (boardHeight >> 1) - (boardDepth << 1), screenWidth, boardDepth);
  }

  final void drawState(Graphics g) {
    switch (state) {
      case 0:
        loadResourceFile("/igp", true);
        animId[1] = 2;
        frameIndex[1] = 0;
        frameNumber[1] = 0;
        animDone[1] = false;
        break;
      case 1:
        allScreens = new SpriteSheet[7];
        break;
      case 4:
        titleSprite = new SpriteSheet();
        titleSprite.load(readEntry(0 + baseIndex, false), 0);
        titleSprite.setBounds(0, 0, -1, -1);
        titleSprite.reset();
        break;
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        // States 5 to 9 fill allScreens[0..4] from entries baseIndex+1 to baseIndex+5.
        allScreens[state - 5] = new SpriteSheet();
        allScreens[state - 5].load(readEntry(state - 5 + 1 + baseIndex, false), 0);
        releaseResource(state - 5 + 1 + baseIndex);
        break;
      case 11:
        releaseResources();
        // Slot 5 must take slot 4's sheet before the next line overwrites slot 4 with slot 3's
        // sheet.
        allScreens[5] = allScreens[4];
        allScreens[3] = allScreens[4] = allScreens[3];
        labelTexts = new String[7];
        labelTexts[0] = getString(384);
        labelTexts[1] = getString(385);
        labelTexts[2] = getString(386);
        labelTexts[3] = getString(387);
        labelTexts[4] = getString(388);
        // labelTexts[5] stays null, so screen 5 draws no headline.
        labelTexts[6] = getString(389);
        helpTexts = new String[8];
        for (int i = 0; i < 7; i++)
          helpTexts[i] = getString(i + 390);
        helpTexts[7] = helpTexts[3];
        break;
    }
    drawMenuBackground(g);
    // Once the slot-1 animation ends, the menu moves on to state 40.
    if (animDone[1]) {
      state = -1;
      nextState = 40;
    }
  }

  static final void initSound() {
    textTables = new String[7][];
    for (int i = 0; i < 7; i++)
      if (((1 << i) & 0x18) != 0) textTables[i] = new String[4];
      else textTables[i] = new String[1];

    textTables[0][0] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-RF07");
    textTables[1][0] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-ASR3");
    textTables[2][0] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-MD3D");
    textTables[3][0] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-WH-TO07");
    textTables[3][1] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-WH-GANG");
    textTables[3][2] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-WH-RRRA");
    textTables[3][3] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-WH");
    textTables[4][0] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-BS-MMN");
    textTables[4][1] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-BS-BRBO");
    textTables[4][2] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-BS-PB07");
    textTables[4][3] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-BS");
    textTables[5][0] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-SPORTS");
    textTables[6][0] = ((MIDlet) GloftPG073D.instance).getAppProperty("URL-OPERATOR");
    // Values of three characters or fewer are dropped; "DEL" marks a removed entry
    for (int i = 0; i < 7; i++) {
      int dels = 0, links = 0;
      for (int j = 0; j < textTables[i].length; j++) {
        if (textTables[i][j] == null) continue;
        if (textTables[i][j].length() <= 3) {
          if (textTables[i][j].toUpperCase().equals("DEL")) dels++;
          textTables[i][j] = null;
        } else {
          links++;
        }
      }
      // A table is dropped when every slot was "DEL", or when it kept no link and is not table 0,
      // 1, 2 or 6 (mask 0x47).
      if (textTables[i].length == dels || (links == 0 && ((1 << i) & 0x47) == 0))
        textTables[i] = null;
    }
  }

  static final void computeVisible() {
    selected = 0;
    // For tables 3 and 4, scoreValues collects the slots that are not null, and tutorialStep
    // counts them.
    if (((1 << cameraAngle) & 0x18) != 0) {
      tutorialStep = 0;
      for (int i = 0; i < 4; i++)
        if (textTables[cameraAngle][i] != null) scoreValues[tutorialStep++] = i;
      // This centres rows that are 36 pixels tall. For example, a height of 320 with 3 rows gives
      // 160+14-54 = 120. The result is never less than 85.
      controlMode = screenHeight / 2 + 14 - 36 * tutorialStep / 2;
      controlMode = (controlMode < 85) ? 85 : controlMode;
    } else {
      scoreValues[0] = 0;
    }
  }

  final void handleInput(Graphics g) {
    if ((pressedKeys & 0x202000) != 0) {
      if (textTables[cameraAngle][scoreValues[selected]] != null) confirmed = true;
      return;
    }
    if ((pressedKeys & 0x1400000) != 0) {
      loadingScreen.pushState(2);
      nextState = 6;
      state = 0;
      cleanupMenu();
      return;
    }
    if ((pressedKeys & 0x1004) != 0) {
      // Adding 7 before subtracting 1 keeps the modulo non-negative. Tables that are null are
      // skipped in both directions.
      do cameraAngle = ((cameraAngle + 7) - 1) % 7;
      while (textTables[cameraAngle] == null);
      computeVisible();
    } else if ((pressedKeys & 0x4008) != 0) {
      do cameraAngle = (cameraAngle + 1) % 7;
      while (textTables[cameraAngle] == null);
      computeVisible();
    }
    if (((1 << cameraAngle) & 0x18) != 0) {
      // Up and down only move within tables 3 and 4, and they wrap around.
      if ((pressedKeys & 0x10002) != 0) selected = (selected + 1) % tutorialStep;
      else if ((pressedKeys & 0x401) != 0) selected = ((selected + tutorialStep) - 1) % tutorialStep;
    }
    drawMenu(g);
  }

  /**
   * At row 0 and at the bottom edge the colour is bottom, blending to top at the middle.
   * screenHeight must be at least 2 so that middle is not zero.
   */
  static final void drawGradient(Graphics g, int top, int bottom) {
    int middle = screenHeight / 2;
    int red2 = (top & 0xFF0000) >> 16;
    int green2 = (top & 0xFF00) >> 8;
    int blue2 = (top & 255) >> 0;
    int red1 = (bottom & 0xFF0000) >> 16;
    int green1 = (bottom & 0xFF00) >> 8;
    int blue1 = (bottom & 255) >> 0;
    for (int i = 0; i < middle + 1; i++) {
      g.setColor((red2 * i / middle) + (red1 * (middle - i) / middle) << 16
          | (green2 * i / middle) + (green1 * (middle - i) / middle) << 8
          | (blue2 * i / middle) + (blue1 * (middle - i) / middle) << 0);
      g.drawLine(0, i, screenWidth, i);
      g.drawLine(0, screenHeight - i, screenWidth, screenHeight - i);
    }
  }

  static final void drawMenu(Graphics g) {
    String text = null;
    loadingScreen.setFontIndex(0);
    if (cameraAngle == 5) drawGradient(g, 41640, 8483);
    else drawGradient(g, 255, 0);
    // Mask 0x58 covers tables 3, 4 and 6, which draw a headline.
    if (((1 << cameraAngle) & 0x58) != 0) {
      loadingScreen.setFontIndex(2);
      loadingScreen.drawString(g, labelTexts[cameraAngle], screenWidth / 2, 55, 3);
      loadingScreen.setFontIndex(0);
    }
    switch (cameraAngle) {
      case 0:
      case 1:
      case 2:
        allScreens[cameraAngle].drawFrame(g, 0, screenWidth >> 1, (screenHeight >> 1) - loadingScreen.getLineHeight(), 0, 0, 0);
        if (labelTexts[cameraAngle] != null)
          loadingScreen.drawAnchored(g, labelTexts[cameraAngle], screenWidth >> 1,
              (screenHeight + allScreens[cameraAngle].frameHeight(0) >> 1) + loadingScreen.getLineHeight(), 3);
        break;
      case 3:
      case 4: {
        int base = (cameraAngle - 3) * 4;
        short[] sizes;
        for (int i = controlMode, j = 0; j < tutorialStep; j++) {
          int x = titleSprite.widths[0] - 10;
          byte w = allScreens[cameraAngle].widths[0];
          int x2 = (x << 1) + w;
          allScreens[cameraAngle].drawFrame(g, base + scoreValues[j], x2, i, 0, 0, 0);
          sizes = loadingScreen.wrapLines(helpTexts[base + scoreValues[j]], screenWidth - (x << 1) - ((w << 2) - 4));
          loadingScreen.drawWrapped(g, helpTexts[base + scoreValues[j]], sizes, (w << 1) - 2 + (x << 1),
              i + 0, 0, -1, 6);
          i += 36;
        }
        break;
      }
      case 5: {
        byte w = titleSprite.widths[0];
        allScreens[cameraAngle].drawFrame(g, 0, screenWidth / 2, 40, 0, 0, 3);
        short[] sizes = loadingScreen.wrapLines(getString(397), screenWidth - (w << 1) - (w >> 1));
        loadingScreen.drawWrapped(g, getString(397), sizes, screenWidth / 2, screenHeight / 2 + 0, 0, -1, 3);
        break;
      }
      case 6: {
        short[] sizes = loadingScreen.wrapLines(getString(398), screenWidth - 48);
        loadingScreen.drawWrapped(g, getString(398), sizes, screenWidth / 2, screenHeight / 2 + 0, 0, -1, 3);
        break;
      }
    }

    // The side arrows cycle through five frames.
    int frame = targetFps % 5;
    titleSprite.drawAt(g, 0, frame, 0, screenHeight / 2, 0, 0, 0);
    titleSprite.drawAt(g, 1, frame, screenWidth, screenHeight / 2, 0, 0, 0);

    // The prompt shows for 4 frames out of every 8.
    if ((targetFps % (4 * 2)) < 4 && textTables[cameraAngle][scoreValues[scoreValues[selected]]] != null) {
      switch (cameraAngle) {
        case 0:
        case 1:
        case 2:
          text = getString(400);
          loadingScreen.measure(text);
          int w = (SpriteSheet.marginX + 2 * loadingScreen.widths[0]) & 255;
          int h = (SpriteSheet.marginY + 1 * loadingScreen.heights[0]) & 255;
          g.setColor(16711680);
          g.fillRect((screenWidth - w) / 2, (screenHeight - h) / 2 + 0, w, h);
          loadingScreen.drawAnchored(g, text, screenWidth / 2, screenHeight / 2 - 1 + 0, 3);
          break;
        case 5:
        case 6:
          text = getString(399);
          loadingScreen.measure(text);
          w = (SpriteSheet.marginX + 2 * loadingScreen.widths[0]) & 255;
          h = (SpriteSheet.marginY + 1 * loadingScreen.heights[0]) & 255;
          int x = 0;
          g.setColor(16711680);
          g.fillRect((screenWidth - w) / 2, (screenHeight - h) / 2 + 60 + 0, w, h);
          loadingScreen.drawAnchored(g, text, screenWidth / 2, screenHeight / 2 + 60 + 0, 3);
          break;
      }
    }
    if (((1 << cameraAngle) & 0x18) != 0) {
      int x = titleSprite.widths[0] - 10;
      byte w = allScreens[cameraAngle].widths[0];
      // The selection box sits 18 pixels above its row's centre. It is drawn twice to make a
      // 2-pixel border.
      int y = controlMode - 18 + 36 * selected;
      g.setColor(16711680);
      g.drawRect(w + x + 0, y, screenWidth - (w << 1) - (x << 1), 36);
      g.drawRect(w + x + 0, y + 1, screenWidth - (w << 1) - (x << 1), 34);
    }
    drawSoftKeys(g, null, getString(87));
    targetFps++;
  }
}
