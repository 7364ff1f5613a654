/*
 * Runs the application's screen flow from one frame loop. Each frame, run folds key events into
 * pressedKeys, then either renders straight into the OverlayCanvas or asks the LcdCanvas to
 * repaint; paint and the direct path both call renderFrame, which raises state and hands the frame
 * to the handler chosen by nextState. A handler lays out its screen while state is 1, reads
 * pressedKeys, and changes screens by setting state to 0 and nextState to the target, with
 * returnState naming where the back key leads. Several setup screens feed applySelection, after
 * which renderLoading, renderGame and advanceHole build, play and release the Engine kept in
 * activeScene. Archive reading, the per-language string table behind getString, sound and music
 * players, vibration and the one-byte settings record are static helpers that the screens and
 * other classes share.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Runs the menu screens. Each handler builds its entries only when state is 1 and reads input from
 * the pressedKeys bit mask. nextState picks the screen, and returnState says where the back key leads.
 * Menu screens, sound and music players, the settings record and resource archive access share
 * this class; most of its state is static.
 */
final class MenuScreen implements Runnable
{
    static boolean loadingDone = false;
    static long tickMs = 0L;
    static long time = 0L;
    /**
     * Value of the microedition.platform system property, read in the constructor before
     * detectPlatform takes a vendor prefix and a model code from it.
     */
    static String platformProperty;
    /**
     * Platform switches. applyPlatformFlags raises entries 0 to 2 and detectPlatform raises entry
     * 3. Entry 2 chooses the OverlayCanvas and the direct render path in run; entry 3 makes
     * drawSplashScreen load one more image.
     */
    static boolean[] flags = {false, false, false, false};
    /**
     * Parallel to deviceCodes: lookupPlatformCode returns the entry at the matched index. The
     * entries of 4 have bit 2 set, so models at indices 2 to 5 raise flags[2] in
     * applyPlatformFlags.
     */
    static short[] platformCodes = {0, 0, 4, 4, 4, 4};
    /**
     * Bit i of defaultFlagBits[0] raises flags[i] on every device; the initial 2 raises flags[1].
     */
    static short[] defaultFlagBits = {2, 0, 0, 0};
    // Sorted for the binary search in lookupPlatformCode.
    static String[] deviceCodes = {"6234#", "E50##", "N70##", "N72##", "N90##", "N93##"};
    /**
     * Cleared with colour clearing turned off before each 3D preview render, so the 2D picture
     * already drawn stays behind the model.
     */
    static Background backdrop;
    /**
     * Par of each hole index 0 to 35; drawTotals adds it to a score relative to par to get
     * strokes.
     */
    static final int[] holePars;
    /**
     * Maps opponentIndex 0 to 4 to a teeSet in drawCustomize: opponents 0 and 1 play set 0,
     * opponents 2 and 3 set 1, and opponent 4 set 2.
     */
    static final int[] difficultyTiers;
    /**
     * One row of four skill values per preset golfer 0 to 4, passed to setSkills; row p goes with
     * name string 239 + p and character 4 + p.
     */
    static final int[][] presetSkills;
    /**
     * Indexed [row][difficultyIndex] as an inclusive {min, max} pair. generateGrid reads rows 0 to
     * 4 and draws each row's target total from the pair with randomRange.
     */
    static final int[][][] shotRanges;
    /**
     * Cumulative percentage thresholds per difficultyIndex. In generateGrid a roll of 0 to 99
     * below entry 0 gives -2, below entry 1 gives -1, below entry 2 gives 0, below entry 3 gives
     * 1, and anything higher gives 2; with row 0 a roll of 45 gives 0.
     */
    static final int[][] chanceTable;
    /**
     * Price of the next upgrade step, indexed by the level already reached including pending
     * steps, 0 to 3; level 4 is the top and has no price.
     */
    static final int[] upgradePrices;
    /**
     * Distance per teeSet (row) and hole index 0 to 35 (column), shown in drawHoleSelection
     * followed by unit string 96.
     */
    private static final int[][] holeDistances;
    /**
     * Hole count per teeSet; drawHoleSelection wraps currentHole modulo this count.
     */
    static final int[] holeCounts;
    static Sprite logoSprite;
    static Sprite fontSprite;
    static int scrollOffset;
    static int selectedIndex;
    static int frameCounter;
    static int menuIndex;
    static int holeIndex;
    static int strokeCount;
    /**
     * Target of the back key in updateMenu and several screens. -1 means the back key does nothing
     * there and the back soft-key label is hidden.
     */
    int returnState = -1;
    /**
     * Id of the screen renderFrame dispatches to every frame; the value 1 ends the loop in run and
     * exits the application.
     */
    int nextState;
    /**
     * True while the canvas is hidden; run then skips input and drawing, and resumeGame adds the
     * hidden span to pausedTotal.
     */
    boolean screenHidden;
    int menuItemCount;
    /**
     * Zero-based hole index 0 to 35. Indices 18 and up belong to the second course, so currentHole
     * % 18 + 1 is the hole number shown.
     */
    static int currentHole;
    /**
     * One-based hole number, 1 to 36, picked in levelSelectMenu; renderLoading step 4 turns it
     * back into currentHole.
     */
    static int selectedHole;
    /**
     * When true, gameMode changes on several screens reset selectedHole to 1 or 19, and
     * renderLoading starts at the picked hole.
     */
    static boolean levelSelectEnabled;
    int cursorX;
    int cursorY;
    /**
     * Golfers taking part in the round, 1 or 2; passed to the Engine constructor in renderLoading.
     */
    static int roundPlayerCount;
    /**
     * The two golfer slots of a round: slot 0 holds the lead golfer and slot 1 the opponent that
     * applySelection rebuilds.
     */
    static MenuItem[] players;
    /**
     * Golfer made by paintConfirmPlayer after the editor. It is null until then and again after
     * paintResetConfirm, which is why several screens fall back to presetPlayer.
     */
    static MenuItem customPlayer;
    /**
     * Reused slot for preset golfers 0 to 4; each round start sets its name, character and skills
     * again before storing it in players[0].
     */
    static MenuItem presetPlayer;
    /**
     * Model shown by the menu preview and the editor: character 8 outside the editor,
     * editorCharacter + 1 inside it.
     */
    static MenuItem previewGolfer;
    /**
     * Golfer used by startDemo, copied from customPlayer when one exists.
     */
    static MenuItem demoPlayer;
    /**
     * Engine of the round being played. renderLoading creates it in step 1, and round ends or the
     * next load release it.
     */
    private static Engine activeScene;
    long lastFrameTime;
    long frameStartMs;
    long deltaTime;
    /**
     * Shared Graphics3D instance, bound to a 2D Graphics only for the length of each 3D render.
     */
    static Graphics3D graphics3D;
    static Mesh terrainMesh;
    static Transform transform;
    static boolean needsRedraw;
    static boolean soundOn;
    /**
     * Read by vibrate and toggled in paintOptions.
     */
    static boolean vibrationEnabled;
    static boolean demoRunning;
    static int scoreTotal;
    static int windSpeed;
    static int windDirection;
    static int gameMode;
    static int shotPower;
    static int aimAngle;
    /**
     * Lock flag per opponent 0 to 4. On a fresh record only entry 0 starts unlocked, and
     * checkUnlockCode clears them all.
     */
    static boolean[] opponentLocked;
    /**
     * Lock flag per tournament; row i of drawTournaments reads entry i - 1.
     */
    static boolean[] tournamentLocked;
    byte ballIndex;
    int editorCharacter;
    byte menuDirection = 1;
    static int loadProgress;
    String titleText;
    String[] menuLabels;
    boolean[] menuEnabled;
    boolean[] menuVisible;
    Image menuImage;
    int[] menuX;
    int[] menuY;
    int[] menuWidths;
    /**
     * Cleared when a round ends or progress is reset; mainMenu reads it while building entry 0.
     */
    public static boolean isDemoMode;
    /**
     * Lead golfer choice on the setup screens: 0 to 4 pick a preset, 5 picks customPlayer.
     */
    public static int golferChoice;
    static int playerCount;
    /**
     * Source for generateGrid's per-hole rolls.
     */
    Random random = new Random();
    static int gridWidth;
    static int gridHeight;
    static int selectedCourse;
    static String messageText;
    static float cameraX;
    static float cameraY;
    static float cameraZ;
    static int screenWidth;
    static int screenHeight;
    static Sprite iconSprite;
    static Sprite arrowSprite;
    static Sprite flagSprite;
    LcdCanvas displayCanvas;
    OverlayCanvas glCanvas;
    /**
     * Strings from the config archive, CFG_COUNT of them: entry 0 replaces the platform vendor
     * prefix and entry 1 the model code.
     */
    static String[] configValues;
    /**
     * Number of leading config entries read as strings; every later entry is parsed into
     * configNumbers.
     */
    static int CFG_COUNT;
    /**
     * Numeric config entries after the string ones; detectPlatform reads index 9.
     */
    static int[] configNumbers;
    static boolean scoresLoaded;
    /**
     * Bit mask of the font palettes renderLoader caches; 641 is 512 + 128 + 1, so bits 0, 7 and 9.
     */
    static int fontPalettes;
    static Sprite windSprite;
    static int fontIndex;
    /**
     * The two logo sprites. drawSprite animates entry n through frameIndex, frameNumber, animId
     * and animDone at the same index.
     */
    static Sprite[] screens;
    static Image fontImage;
    private boolean showPreview;
    /**
     * Row pitch of menu lists; configureLayout scales it by screenHeight / 200.
     */
    static int menuRowHeight;
    /**
     * Rows of shade in the bar image bgPixels, which also has one extra edge row below them.
     */
    static int glowRows;
    private int scrollSpeed;
    /**
     * Scratch matrices for the preview cameras. cameraMatrix ends as the inverse camera transform
     * passed to render.
     */
    private static Matrix cameraRotation;
    private static Matrix cameraBasis;
    private static Matrix cameraMatrix;
    Overlay overlay = new Overlay(null);
    static int maxHoleStrokes;
    private static int savedHole;
    private static int savedCourse;
    private static int savedMode;
    /**
     * players[0] and players[1] as they were when startDemo ran, put back when the demo round
     * ends.
     */
    private static MenuItem[] savedPlayers;
    private static int fadeLevel;
    private static int fadeStep;
    private static int fadeTarget;
    /**
     * Upgrade steps per skill bought on the profile page but not yet applied. The profile pages
     * apply them on confirm, and drawCareerMenu clears them when the profile opens.
     */
    private int[] pendingUpgrades = new int[4];
    private int keyState;
    public int upgradeRowGap;
    public int upgradeLevelGap;
    public int balanceY;
    public int ballVelX;
    public int ballVelY;
    public int ballVelZ;
    static String errorText;
    private int textScroll;
    static int scrollLineOffset;
    static int titleScrollSpeed;
    private int blinkCounter;
    private boolean[] keyPressedFlags;
    private int holdTime;
    public int targetX;
    public int targetY;
    public int targetZ;
    public int targetAngle;
    private byte menuFrame = 0;
    /**
     * Y of the first text line in paintControls, which uses gap as the line pitch.
     */
    static int contentTop;
    static int gap;
    /**
     * Chooses the table for negative key codes in keyToMask; only the value 5 selects the
     * alternate table.
     */
    static int keyLayout;
    static int courseIndex;
    static int fontWidth;
    static String playerName;
    static short[] heightMap;
    /**
     * Pixel buffer for drawColorBlock, which draws a block only when the block fits in this array.
     */
    static int[] scanline;
    static int gridCount;
    static int bevel;
    private int bgPosY = 0;
    static int barHeight;
    static int gapY;
    static int backgroundColor;
    static int rowHeight;
    /**
     * True while the scorecard shows holes 1 to 9, false for holes 10 to 18; paintScorecard sets
     * it from scorecardPage.
     */
    static boolean frontNine;
    /**
     * Text drawRoundInfo shows instead of the player names when iconIndex equals expectedValue.
     */
    static String hintText;
    static String inputBuffer;
    static int iconIndex;
    static int expectedValue;
    static int headerLineGap;
    /**
     * Per-hole scores of the 18 holes shown, for players[0] and players[1], copied from holeScores
     * before each table is drawn.
     */
    static byte[] firstPlayerScores;
    static byte[] secondPlayerScores;
    /**
     * Bit n is set once one-based hole n has been confirmed on the scorecard; drawScoreRow greys
     * cells whose bit is clear.
     */
    static int completedMask;
    static int drawX;
    /**
     * 0 shows raw scores on the scorecard with '-' for zero; any other value puts a '+' before
     * positive scores.
     */
    static int menuSelection;
    /**
     * One byte per ranking row of drawTotals; 0 switches that row's label and cell colours.
     */
    static byte[] highlightFlags;
    /**
     * drawTotals draws nothing while this is 0.
     */
    static int cupRadius;
    private int[] shotPathX;
    private int shotPathLength;
    private boolean shotInFlight;
    private boolean ballLanded;
    static int zoomLevel;
    static int leftMargin;
    static int holeTextTop;
    private static int[] terrainColors;
    static int holeTextHeight;
    static int holeTitleY;
    static int holeLabelY;
    static int holeTextRows;
    private static int lastWind;
    private static int windTimer;
    String pendingText = null;
    /**
     * Key sequence checked one step at a time in drawFullVersionScreen. The final 0 matches no
     * key, so any press after the fifth step starts the sequence over.
     */
    static final int[] actionKeyMasks;
    /**
     * Keys that went down this frame, as keyToMask bit masks; updateKeyState builds it and every
     * screen handler reads it.
     */
    static int pressedKeys;
    String labelLeft;
    String labelRight;
    String labelCenter;
    int labelWidth;
    int labelHeight;
    /**
     * Five rows of per-hole results relative to par, filled by generateGrid; drawTotals ranks row
     * n as leaderboard entry n + 1.
     */
    static int[][] hazardMap;
    /**
     * For each hazardMap row, the last hole index drawTotals counts; -1 counts none, and
     * rechargeCharges raises it.
     */
    static int[] charges;
    static int maxPlayers;
    Random windRandom = new Random();
    private static byte soundIndex;
    private static boolean soundPlaying;
    private static int soundVolume;
    private static boolean soundLoaded;
    /**
     * Frame counter of the current screen. renderFrame adds 1 before dispatching, so a handler
     * sees 1 on its first frame after someone sets it to 0, and most handlers build their layout
     * on that frame.
     */
    static int state;
    static long playTime;
    static long bestTime;
    static long startTime;
    static long pauseTime;
    /**
     * Off-screen image and its Graphics used when doubleBuffered is set; paint renders into it and
     * copies it to the screen.
     */
    static Image backBuffer;
    static Graphics backBufferGraphics;
    static Graphics screenGraphics;
    /**
     * False while paint runs; run waits for it to become true before starting the next frame.
     */
    static boolean paintDone;
    static int clipX;
    static int clipY;
    static int clipWidth;
    static int clipHeight;
    private static int shakeX;
    private static int shakeY;
    /**
     * Random source behind randomRange.
     */
    static Random sharedRandom;
    static int animSpeed;
    /**
     * The one-byte settings record that syncSettings writes and reads; byte 0 mirrors ballInPlay.
     */
    static byte[] recordBuffer;
    private int bgMenuAlpha = 0;
    private int[] nameChars = {41, 41, 41};
    private int nameCursor;
    static int editorRowHeight;
    static int editorRowStep;
    static int nameArrowGap;
    /**
     * Up to eight characters of the name being edited; only the first nameLength slots count.
     */
    static char[] letters;
    static String defaultName;
    static int keyIndex;
    static boolean keyLocked;
    static Player[] musicPlayers;
    static Player[] sfxPlayers;
    /**
     * Player currently started, music or sound. playMusic and playSound stop it first, so only one
     * plays at a time.
     */
    static Player currentPlayer;
    /**
     * Format of each /sounds entry: 1 is WAV, 2 is AMR, and anything else MIDI.
     */
    static final int[] soundTypes;
    /**
     * Index of the track playMusic last started; playSound sets it to -1.
     */
    static int currentMusicIndex;
    /**
     * Track to restart after a pause, kept by rememberPlayingMusic; -1 means none.
     */
    static int musicTrack;
    private boolean musicPaused;
    static String versionText;
    static int loopCount;
    static int[] soundLengths;
    static byte[][] soundData;
    /**
     * Strings of the loaded language in slot 0 as one byte array, with the end offset of each
     * string; getString reads slot 0.
     */
    static byte[][] stringData;
    static short[][] stringEnds;
    private static String appPropertyKey;
    /**
     * Record store name used by syncSettings and by the first-run check in renderLoader.
     */
    private static String appName;
    static long frameStartTime;
    static long lastRenderTime;
    static long renderTime;
    static long idleTime;
    static int renderMode;
    public static float cameraYaw;
    public static float cameraPitch;
    /**
     * Camera whose perspective setAngle sets, and a projection transform that setAngle fills with
     * matching values.
     */
    static Camera camera;
    public static Transform cameraTransform;
    static boolean cameraReady;
    /**
     * Last four key masks pushed by pushKey, newest at index 3; the scratch arrays carry the
     * shift.
     */
    static int[] keyHistory;
    static int[] unlockKeys;
    static int[] keyHistoryScratch;
    static int[] unlockKeysScratch;
    /**
     * Sequence checkUnlockCode compares against; in keyToMask terms these are the star, pound, 7
     * and 9 keys.
     */
    static final int[] unlockCodeMasks;
    static int menuOffsetX;
    static int menuOffsetY;
    static Sprite cursorSprite;
    static Sprite[] menuSprites;
    static String[][] textPages;
    static String[] texts;
    static String[] helpTexts;
    static int[] textOffsets;
    static int textLine;
    static int textLineCount;
    static boolean textDirty;
    static Sprite backgroundSprite;
    /**
     * Animation state per logo sprite in screens, advanced by drawSprite; animDone[n] turns true
     * at the last frame.
     */
    int[] frameIndex = new int[2];
    int[] frameNumber = new int[2];
    int[] animId = new int[2];
    boolean[] animDone = new boolean[2];
    /**
     * Placement of the loader logo and its two strips in drawIgpLoading; configureLayout shrinks
     * the last two on narrow screens.
     */
    int boardWidth = 42;
    int boardHeight = 32;
    int boardDepth = 2;
    /**
     * First /igp entry of the screen-size group: 0 on narrow screens, 12 on wide ones and 6 at
     * exactly 176 wide.
     */
    static int baseIndex;
    static boolean showGrid;
    static boolean showPath;
    static boolean showInfo;
    static int lastState;

    /**
     * Tables and defaults; configureLayout later overwrites many of these metrics for the actual
     * screen size.
     */
    static
    {
        backdrop = new Background();
        holePars = new int[]{4, 5, 4, 3, 5, 4, 3, 4, 4, 4, 4, 4, 4, 3, 5, 4, 3, 5, 4, 3, 5, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 3,
                3, 5, 4, 4};
        difficultyTiers = new int[]{0, 0, 1, 1, 2};
        presetSkills = new int[][]{{0, 2, 1, 1}, {1, 2, 3, 3}, {2, 4, 4, 2}, {3, 3, 3, 5}, {4, 5, 5, 5}};
        shotRanges = new int[][][]{{{1, 3}, {-5, -2}, {-11, -9}}, {{2, 4}, {-4, -1}, {-10, -7}}, {{3, 5}, {-2, 0}, {-8, -5}},
                {{4, 6}, {-1, 1}, {-6, -4}}, {{5, 7}, {0, 2}, {-5, -3}}, {{6, 8}, {1, 3}, {-6, -2}},
                {{9, 11}, {4, 7}, {-1, 3}}, {{9, 11}, {4, 7}, {-1, 3}}};
        chanceTable = new int[][]{{3, 20, 60, 90}, {10, 40, 80, 95}, {15, 50, 80, 97}};
        upgradePrices = new int[]{25000, 100000, 250000, 1000000};
        holeDistances = new int[][]{{275, 389, 279, 103, 385, 290, 102, 311, 242, 293, 301, 275, 286, 97, 378, 258, 121, 313, 275,
                389, 279, 103, 385, 290, 102, 311, 242, 293, 301, 275, 286, 97, 378, 258, 121, 313},
                {303, 430, 324, 142, 438, 325, 136, 367, 273, 318, 359, 341, 298, 120, 458, 284, 142, 384, 275, 389,
                279, 103, 385, 290, 102, 311, 242, 293, 301, 275, 286, 97, 378, 258, 121, 313},
                {362, 467, 401, 181, 484, 385, 157, 426, 309, 401, 404, 405, 348, 177, 511, 316, 174, 423, 275, 389,
                279, 103, 385, 290, 102, 311, 242, 293, 301, 275, 286, 97, 378, 258, 121, 313}};
        // Each holeDistances row lists 36 distances, so every tee set counts 36 holes.
        holeCounts = new int[]{holeDistances[0].length, holeDistances[1].length, holeDistances[2].length};
        currentHole = 0;
        selectedHole = 1;
        levelSelectEnabled = false;
        graphics3D = Graphics3D.getInstance();
        transform = new Transform();
        vibrationEnabled = true;
        demoRunning = false;
        scoreTotal = 0;
        gameMode = 0;
        opponentLocked = new boolean[5];
        tournamentLocked = new boolean[3];
        loadProgress = 0;
        isDemoMode = false;
        // renderLoader replaces this array with a fresh one before the first menu.
        players = new MenuItem[2];
        playerCount = 1;
        gridWidth = 0;
        gridHeight = 0;
        selectedCourse = -1;
        messageText = null;
        CFG_COUNT = 2;
        scoresLoaded = false;
        fontPalettes = 641;
        fontIndex = 0;
        screens = new Sprite[2];
        menuRowHeight = 16;
        glowRows = 13;
        cameraRotation = new Matrix();
        cameraBasis = new Matrix();
        cameraMatrix = new Matrix();
        maxHoleStrokes = 9;
        savedPlayers = new MenuItem[2];
        errorText = null;
        scrollLineOffset = 25;
        titleScrollSpeed = 2;
        contentTop = 30;
        gap = 18;
        keyLayout = -1;
        fontWidth = 8;
        // gridWidth and gridHeight are both still 0 here, so this buffer starts with length 0.
        scanline = new int[gridWidth * gridHeight / 2];
        gridCount = 0;
        bevel = 9;
        barHeight = 20;
        gapY = 25;
        backgroundColor = 16777215;
        rowHeight = 12;
        frontNine = true;
        hintText = "";
        inputBuffer = "";
        expectedValue = 15;
        headerLineGap = 4;
        // One slot per hole of an 18-hole round.
        firstPlayerScores = new byte[18];
        secondPlayerScores = new byte[18];
        drawX = 5;
        highlightFlags = new byte[8];
        cupRadius = 1;
        leftMargin = 10;
        holeTextTop = 48;
        holeTextHeight = 90;
        holeTitleY = 10;
        holeLabelY = 30;
        holeTextRows = 7;
        actionKeyMasks = new int[]{4096, 65536, 2048, 32768, 65536, 0};
        pressedKeys = 0;
        // Five rows of 18 holes, and one charges entry per row.
        hazardMap = new int[5][18];
        charges = new int[5];
        maxPlayers = 2;
        soundLoaded = false;
        state = 0;
        playTime = 0L;
        backBuffer = null;
        backBufferGraphics = null;
        paintDone = true;
        sharedRandom = new Random();
        animSpeed = 4;
        recordBuffer = new byte[1];
        editorRowHeight = 31;
        editorRowStep = 45;
        nameArrowGap = 4;
        letters = new char[8];
        soundTypes = new int[]{1, 1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 2, 2, 2, 2, 1};
        currentMusicIndex = -1;
        musicTrack = -1;
        stringData = new byte[2][];
        stringEnds = new short[2][];
        appPropertyKey = "MIDlet-Version";
        appName = "VJGolf3D";
        renderMode = 0;
        camera = new Camera();
        cameraTransform = new Transform();
        cameraReady = false;
        keyHistory = new int[]{0, 0, 0, 0};
        unlockKeys = new int[]{0, 0, 0, 0};
        keyHistoryScratch = new int[]{0, 0, 0, 0};
        unlockKeysScratch = new int[]{0, 0, 0, 0};
        unlockCodeMasks = new int[]{262144, 524288, 32768, 131072};
        baseIndex = 6;
        showGrid = true;
        showPath = false;
        showInfo = false;
    }

    /**
     * Null outside a round: renderLoading creates the scene and round ends release it.
     */
    static final Engine getCourse()
    {
        return activeScene;
    }

    /**
     * Returns the live array, so callers see later changes to its slots.
     */
    static final MenuItem[] getModels()
    {
        return players;
    }

    /**
     * Order matters here: loadConfig fills configValues and configNumbers, which detectPlatform
     * reads, and detectPlatform sets flags[2], which picks the canvas. The frame thread starts
     * last, after every field it reads has a value.
     */
    MenuScreen()
    {
        loadConfig();
        platformProperty = System.getProperty("microedition.platform");
        detectPlatform();
        if(flags[2])
        {
            glCanvas = new OverlayCanvas(this);
            glCanvas.setFullScreenMode(true);
        } else
        {
            displayCanvas = new LcdCanvas(this);
            displayCanvas.setFullScreenMode(true);
        }
        players[0] = new MenuItem(false, "");
        players[1] = new MenuItem(false, "");
        screenHidden = false;
        state = 0;
        nextState = 0;
        roundPlayerCount = 1;
        activeScene = null;
        (new Thread(this)).start();
    }

    // Reads the config archive: the first CFG_COUNT entries are strings, the rest are signed decimal numbers.
    final void loadConfig()
    {
        // Opened with caching on, so both entries come from memory; the arrays returned stay
        // usable after releaseResources drops the cache.
        loadResourceFile("/config", true);
        byte bytes[] = readEntry(0, false);
        byte offsetTable[] = readEntry(1, false);
        releaseResources();
        if(offsetTable != null)
        {
            // The index entry starts with a 16-bit little-endian count, then one 16-bit
            // little-endian end offset per entry.
            int entries = (offsetTable[0] & 0xff) | ((offsetTable[1] & 0xff) << 8);
            short[] endOffsets = new short[entries];
            for(int i = 0; i < entries; i++)
            {
                endOffsets[i] = (short)(
                    (offsetTable[i * 2 + 2] & 0xff) + 
                    ((offsetTable[i * 2 + 3] & 0xff) << 8)
                );
            }

            configValues = new String[CFG_COUNT];
            configNumbers = new int[entries - CFG_COUNT];

            for(int l = 0; l < CFG_COUNT; l++)
            {
                // Entries lie back to back, each followed by one terminator byte, so an entry runs
                // from the previous end to its own end minus 1. Ends {4, 9} give entry 0 as bytes
                // 0 to 2 and entry 1 as bytes 4 to 7.
                int start = (l == 0) ? 0 : (endOffsets[l - 1] & 0xffff);
                int len = (endOffsets[l] & 0xffff) - start - 1;
                // A zero-length entry leaves its configValues slot null, which detectPlatform
                // treats as not set.
                if(len > 0)
                {
                    configValues[l] = new String(bytes, start, len);
                }
            }

            for(int k = CFG_COUNT; k < entries; k++)
            {
                int start = (k == 0) ? 0 : (endOffsets[k - 1] & 0xffff);
                int len = (endOffsets[k] & 0xffff) - start - 1;
                int value = 0;
                boolean negative = false;

                // A '-' only sets the sign; every later character multiplies the running value by
                // 10 before adding its digit, so "-12" gives 1, then 12, then -12. Any character
                // other than '-' is taken as a digit.
                for(int m = 0; m < len; m++)
                {
                    char c = (char)(bytes[start++] & 0xffff);
                    if(c == '-') negative = true;
                    else
                    {
                        if(negative && m > 1) value *= 10; else
                        if(m > 0) value *= 10;
                        value += c - 48;
                    }
                }

                if(negative) value = -value;
                configNumbers[k - CFG_COUNT] = value;
            }

        }
    }

    /**
     * Screen 0, the first frame at start-up. renderFrame raises state before each call, so the
     * third call sees 3 and hands over to the loader screen 2; every call also sleeps 50 ms.
     */
    final void drawBlackFrame(Graphics g)
    {
        try
        {
            g.setColor(0);
            g.setClip(0, 0, 500, 500);
            g.fillRect(0, 0, 500, 500);
            Thread.sleep(50L);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        if(state == 3)
        {
            state = 0;
            nextState = 2;
        }
    }

    /**
     * Takes vendor and model from configValues first and from the platform property second, then
     * turns them into flags through lookupPlatformCode and applyPlatformFlags.
     */
    final void detectPlatform()
    {
        String variant = null;
        String modelCode = null;
        int vendor = -1;
        // A config variant overrides the platform prefix, and a config model code of "#" counts as
        // none, so the model is then taken from the platform string.
        if(configValues != null && configValues[0] != null)
        {
            variant = configValues[0];
            if(configValues[1] != null && !configValues[1].equals("#"))
                modelCode = configValues[1];
        }
        if(platformProperty != null)
        {
            // Vendor ids 0 to 2 come from a three-letter prefix compared ignoring case; any other
            // prefix leaves -1. Taking the prefix needs a property at least three characters long.
            if(variant == null)
                variant = platformProperty.substring(0, 3);
            if(variant.equalsIgnoreCase("Nok"))
                vendor = 0;
            else
            if(variant.equalsIgnoreCase("Son"))
                vendor = 1;
            else
            if(variant.equalsIgnoreCase("Sam"))
                vendor = 2;
            int k;
            // Only for vendor 0 the model code is the text from index 5 up to the first '/' of the
            // property.
            if(modelCode == null && (k = platformProperty.indexOf("/")) != -1 && vendor == 0)
                modelCode = platformProperty.substring(5, k);
        }
        int bits = 0;
        // With no model code, bits stays 0 and only defaultFlagBits take effect.
        if(modelCode != null)
            bits = lookupPlatformCode(modelCode);
        applyPlatformFlags(vendor, bits);
        // configNumbers needs at least ten hints. A 1 at index 9 sets flags[3], which
        // applyPlatformFlags never touches.
        if(configNumbers[9] == 1)
            flags[3] = true;
    }

    // Binary search of the model code in deviceCodes; returns its flag bits or 0.
    private final int lookupPlatformCode(String code)
    {
        // The search compares one character at a time: a match moves to the next character of the
        // same entry, and a mismatch narrows the range and starts again at character 0.
        int high = deviceCodes.length - 1;
        int low = 0;
        int mid = high >> 1;
        char ch = code.charAt(0);
        int pos = 0;
        int len = code.length();
        do
        {
            if(low > high)
                break;
            char ch2 = deviceCodes[mid].charAt(pos);
            // The search stops once every character of code has matched, so code also matches an
            // entry that merely begins with it; code must not be longer than the entries.
            if(ch2 == ch)
            {
                pos++;
                if(pos == len)
                    break;
                ch = code.charAt(pos);
            } else
            if(ch2 > ch)
            {
                high = mid - 1;
                mid = (high + low) >> 1;
                pos = 0;
                ch = code.charAt(0);
            } else
            {
                low = mid + 1;
                // Rounds up on the right half. For a code equal to deviceCodes[4], mid 2 matches
                // at position 0, but its character at position 1 is smaller, so low becomes 3 and
                // mid (5 + 3 + 1) >> 1 = 4, which then matches all five characters.
                mid = (high + low + 1) >> 1;
                pos = 0;
                ch = code.charAt(0);
            }
        } while(true);
        // low above high means the range emptied without a full match.
        if(low <= high)
            return platformCodes[mid];
        return 0;
    }

    /**
     * Only raises flags 0 to 2 and never clears one, so the default bits and the model bits add
     * up.
     */
    private final void applyPlatformFlags(int vendor, int modelBits)
    {
        for(int i = 0; i < 3; i++)
        {
            if((defaultFlagBits[0] & (1 << i)) != 0)
                flags[i] = true;
        }

        // modelBits comes from lookupPlatformCode; 0 means no model matched and only
        // defaultFlagBits[0] applies.
        if(modelBits != 0)
        {
            for(int i = 0; i < 3; i++)
            {
                if((modelBits & (1 << i)) != 0)
                    flags[i] = true;
            }

        }
    }

	static long lastTickTime = 0L;
	static Sprite spriteSheet;
	static int boxLeft;
	static int boxRight;
	static int boxTop;
	static int loadBarX;
	static int barY;
	static int barWidth;
	static int barScale;
	int initialState;
	int loadStep;
	static Mesh mesh;
	static boolean sfxEnabled;
	static boolean musicEnabled;
	static int languageIndex;
	byte subState;
	int menuCursor;
	byte defaultOption = 1;
	static int opponentIndex;
	String title;
	String[] labels;
	boolean[] rowLocked;
	Image background;
	int[] bgPixels;
	int[] shadePixels;
	int[] edgePixels;
	static int spriteIndex;
	static String platformName;
	static float scaleX;
	static float scaleY;
	static float stretchX;
	static float stretchY;
	static int splashIndex;
	static int menuSplashIndex;
	static Sprite titleFont;
	static Sprite font;
	static Sprite smallFont;
	static int frameCount;
	static boolean doubleBuffered;
	static Sprite igpSprite;
	static Image splashImage;
	private int blinkTimer;
	public int profileNameY;
	public int upgradeTopY;
	public int priceX;
	private int scrollTextX;
	public int pageNumberMargin;
	public int statsIndentX;
	public int statsTopY;
	public int statsGroupGap;
	private int[] scratch;
	private boolean dirty;
	static int maxWidth;
	private static int playersOption;
	static int bottomBarHeight;
	private boolean markLocked;
	static int delay;
	static boolean showIgp;

	// Chooses splash images, stretch factors and layout metrics for the screen size
	final void configureLayout() {
		// Each width case picks the splash pair in /Splash. A stretch of 0 keeps the image at its
		// own size, and any nonzero value makes the splash loaders rescale it to the full screen.
		switch(screenWidth) {
			case 240:
				splashIndex = 6;
				menuSplashIndex = 7;
				stretchX = 0.0F;
				stretchY = 0.0F;
				// At 240 wide only heights 320 and 294 have their own images; other heights reuse
				// the 240x320 pair and rescale it.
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
					// Only 176x220 renders through an off-screen back buffer, which paint copies
					// to the screen each frame.
					doubleBuffered = true;
					backBuffer = Image.createImage(screenWidth, screenHeight);
					backBufferGraphics = backBuffer.getGraphics();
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
		// scaleX and scaleY must already hold the ratios to a 176x220 screen, as renderLoader sets
		// them before calling this. At 240x320, loadBarX is (int)(37 * 240 / 176) = 50.
		boxLeft = (int)(140F * scaleX);
		boxRight = (int)(171F * scaleX);
		boxTop = (int)(185F * scaleY);
		loadBarX = (int)(37F * scaleX);
		barY = (int)(200F * scaleY);
		barWidth = (int)(102F * scaleX);
		barScale = (int)(10F * scaleX);
		// Defaults for mid-size screens; the width branches below override them.
		pageNumberMargin = 11;
		profileNameY = 25;
		upgradeTopY = 60;
		upgradeRowGap = 20;
		upgradeLevelGap = 17;
		balanceY = 45;
		priceX = 100;
		statsIndentX = 60;
		statsTopY = 27;
		statsGroupGap = 8;
		// Three classes by width: under 176, over 176, and exactly 176.
		if(screenWidth < 176)
		{
			Metrics.padding = 2;
			nameArrowGap = 3;
			baseIndex = 0;
			glowRows = 10;
			Engine.marginX = 10;
			Engine.marginY = 10;
			Metrics.gap = 6;
			Engine.barWidth = 54;
			Engine.barOffset = -5;
			headerLineGap = 2;
			barHeight = 14;
			bevel = 5;
			rowHeight = 7;
			gapY = 10;
			Metrics.rowHeight = 26;
			Metrics.border = 2;
			pageNumberMargin = 11;
			priceX = 85;
			statsIndentX = 40;
			if(screenHeight <= 128)
			{
				editorRowHeight = 15;
				editorRowStep = 27;
				profileNameY = 15;
				upgradeTopY = 34;
				upgradeRowGap = 11;
				upgradeLevelGap = 10;
				balanceY = 25;
				statsTopY = 20;
				statsGroupGap = 3;
				scrollLineOffset = 21;
			} else
			{
				editorRowHeight = 20;
				editorRowStep = 33;
				profileNameY = 17;
				upgradeTopY = 40;
				upgradeRowGap = 15;
				upgradeLevelGap = 12;
				balanceY = 29;
				statsTopY = 24;
				statsGroupGap = 5;
				scrollLineOffset = 21;
			}
			pageNumberMargin = 10;
			// For example, a 128x160 screen gives gap 8 + 32/8 = 12 and holeTextRows 4 + 32/13 =
			// 6.
			gap = 8 + (screenHeight - 128) / 8;
			Engine.ballY = 32 + (screenHeight - 128) / 3;
			Engine.meterY = 90 + (screenHeight - 128);
			Engine.powerY = 75 + (screenHeight - 128);
			Engine.windY = 110 + (screenHeight - 128);
			Engine.spinY = 80 + (screenHeight - 128);
			Engine.angleY = 85 + (screenHeight - 128);
			holeTitleY = 5;
			holeLabelY = 17;
			holeTextTop = 32;
			holeTextHeight = 50 + (screenHeight - 128);
			holeTextRows = 4 + (screenHeight - 128) / 13;
			spriteIndex = 0;
			boardHeight = 22;
			boardDepth = 1;
			bottomBarHeight = 2;
		} else
		if(screenWidth > 176)
		{
			nameArrowGap = 8;
			Metrics.padding = 4;
			baseIndex = 12;
			glowRows = 16;
			Metrics.gap = 10;
			Engine.barWidth = 95;
			Engine.barOffset = -9;
			bevel = 12;
			drawX = 10;
			if(screenHeight == 240)
			{
				barHeight = 20;
				headerLineGap = 2;
				rowHeight = 16;
			} else
			{
				barHeight = 28;
				headerLineGap = 7;
				rowHeight = 18;
			}
			Metrics.rowHeight = 32;
			Metrics.border = 4;
			// For example, at 240x320 editorRowHeight is 20 + 80*3/8 = 50 and gap is 22 + 26/8 =
			// 25. Heights under 294 make the offsets negative, and the division truncates toward
			// zero.
			editorRowHeight = 20 + (screenHeight - 240) * 3 / 8;
			editorRowStep = 55 + (screenHeight - 240) / 16;
			scrollLineOffset = 35;
			contentTop = 50;
			gap = 22 + (screenHeight - 294) / 8;
			Engine.powerY = 190 + (screenHeight - 294);
			Engine.spinY = 180 + (screenHeight - 294);
			holeLabelY = 35;
			holeTextTop = 55;
			holeTextHeight = 160 + (screenHeight - 294);
			holeTextRows = 12 + (screenHeight - 294) / 14;
			spriteIndex = 2;
		} else
		{
			// Exactly 176 wide: heights count from 196. The += lines build on the static defaults,
			// so 176x220 gives holeTextHeight 90 + 24 = 114 and holeTextRows 7 + 24 / 13 = 8.
			Engine.barWidth = 69;
			Engine.barOffset = -7;
			Engine.ballY = 50 + (screenHeight - 196) * 2 / 3;
			holeTextHeight += screenHeight - 196;
			holeTextRows += (screenHeight - 196) / 13;
		}
		// This scales the current menuRowHeight, so repeated calls compound. For example, 20 at a
		// height of 320 becomes 32.
		menuRowHeight = (menuRowHeight * screenHeight) / 200;
		// Matching is case-sensitive on these lowercase prefixes. A null property leaves keyLayout
		// as it was. A "j2me" platform sets a value only at 240x294.
		platformName = System.getProperty("microedition.platform");
		if(platformName != null)
		{
			if(platformName.startsWith("nokia"))
			{
				keyLayout = 1;
				return;
			}
			if(platformName.startsWith("sony"))
			{
				keyLayout = 2;
				return;
			}
			if(platformName.startsWith("j2me"))
			{
				if(screenWidth == 240 && screenHeight == 294)
				{
					keyLayout = 5;
					return;
				}
			} else
			{
				// keyToMask tests only for 5, so the values 1, 2 and 4 all select its default
				// table.
				keyLayout = 4;
			}
		}
	}

	/**
	 * Loads the menu background once and keeps it in background. /Splash opens without caching, so
	 * readEntry reads the entry straight from the resource; with a stretch set, the image is
	 * rescaled through its ARGB pixels to exactly screenWidth by screenHeight.
	 */
	public final void loadSplashImage() {
		if(background == null)
		{
			loadResourceFile("/Splash", false);
			byte abyte0[] = readEntry(menuSplashIndex, false);
			background = Image.createImage(abyte0, 0, abyte0.length);
			releaseResources();
			if(stretchX != 0.0F || stretchY != 0.0F)
			{
				int ai[] = new int[background.getWidth() * background.getHeight()];
				background.getRGB(ai, 0, background.getWidth(), 0, 0, background.getWidth(), background.getHeight());
				RgbScaler scaler = new RgbScaler(background.getWidth(), background.getHeight(), ai);
				ScaledPixels scaled = scaler.scale(screenWidth, screenHeight, false);
				background = Image.createRGBImage(scaled.getPixels(), screenWidth, screenHeight, false);
			}
		}
	}

	// Loads the game resources one step per frame while the logo is shown
	final void renderLoader(Graphics g)
    {
		// Each case runs on one frame only, when state is the case value plus one. Frames
		// that match no case load nothing and only redraw the logo. Later cases rely on fields
		// filled by earlier ones, such as the screen size, spriteIndex and fontIndex.
		switch (state - 1) {
			// Second frame: the logo pair for the width class, /logo entries 0-1, 2-3 or 4-5.
			// fieldImage and both logos must exist before the drawing below, which starts on this
			// same frame.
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
					screens[0] = new Sprite();
					screens[0].load(readEntry(i++, false), 0);
					screens[0].cachePalette(0, 0, -1, -1);
					screens[1] = new Sprite();
					screens[1].load(readEntry(i, false), 0);
					screens[1].cachePalette(0, 0, -1, -1);
					releaseResources();
					Engine.fieldImage = Image.createImage("/field.png");
					animId[0] = 0;
					animId[1] = 4;
					System.gc();
				} catch (Exception _ex) {}
				break;

			// First frame: the size comes from whichever canvas the constructor made, and the
			// ratios to 176x220 must be set before configureLayout reads them.
			case 0:
				if(flags[2])
				{
					screenWidth = glCanvas.getWidth();
					screenHeight = glCanvas.getHeight();
				} else
				{
					screenWidth = displayCanvas.getWidth();
					screenHeight = displayCanvas.getHeight();
				}
				scaleX = screenWidth / 176F;
				scaleY = screenHeight / 220F;
				configureLayout();
				maxWidth = screenWidth - 20;
				graphics3D.setViewport(0, 0, screenWidth, screenHeight);
				graphics3D.setCamera(camera, null);
				break;

			// /font stays open with its cache from here until case 26 releases it. fontIndex
			// starts at the width group's first entry, and each post-increment moves on to the
			// next sprite.
			case 4:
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
				font = new Sprite();
				font.load(readEntry(fontIndex++, false), 0);
				break;

			// Caches only the palettes whose bit is set in fontPalettes.
			case 18:
				int i1 = 0;
				do
				{
					if(i1 >= font.paletteCount)
						break;
					if((1 << i1 & fontPalettes) != 0)
						font.cachePalette(i1, 0, -1, -1);
					i1++;
				} while(true);
				break;

			case 22:
				smallFont = new Sprite();
				smallFont.load(readEntry(fontIndex++, false), 0);
				break;

			case 26:
				smallFont.cachePalette(0, 0, -1, -1);
				// The /font entry after the three sprites is the character map every Sprite
				// shares.
				Sprite.charMap = readEntry(fontIndex++, false);
				releaseResources();
				break;

			case 30:
				loadSounds();
				break;

			case 32:
				// spriteSheet's entry follows spriteIndex, 2 on wide screens and 0 otherwise, and
				// iconSprite is always entry 3. The raw colour and palette arrays are dropped once
				// the palettes are cached.
				loadResourceFile("/sprites", true);
				spriteSheet = new Sprite();
				Overlay.spriteSheet = spriteSheet;
				spriteSheet.load(readEntry(spriteIndex, false), 0);
				iconSprite = new Sprite();
				iconSprite.load(readEntry(3, false), 0);
				iconSprite.cachePalette(0, 0, -1, -1);
				releaseResources();
				spriteSheet.cachePalette(0, 0, -1, -1);
				spriteSheet.moduleColours = null;
				spriteSheet.paletteData = null;
				iconSprite.moduleColours = null;
				iconSprite.paletteData = null;
				releaseResources();
				break;

			case 34:
				// showIgp is forced on, so the /igp sprite at entry 18 is always loaded here.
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
					ErrorLogger.log(exception3, "splash_menu.png");
				}
				break;

			case 36:
				initIgpLinks();
				try
				{
					// A fresh two-slot array replaces the constructor's. Slot 1 gets a new golfer,
					// and slot 0 stays null until a menu choice stores a player there.
					players = new MenuItem[2];
					presetPlayer = new MenuItem(false, "");
					demoPlayer = new MenuItem(false, "");
					players[1] = new MenuItem(true, "");
					// Opening without create only tests whether the record exists; on a first run
					// it throws RecordStoreNotFoundException and the branch below runs.
					RecordStore recordstore7 = RecordStore.openRecordStore(appName, false);
					try
					{
						if(recordstore7 != null)
							recordstore7.closeRecordStore();
					}
					catch(Exception _ex)
					{
						System.out.println(_ex);
					}
					// An existing record is read back into ballInPlay.
					syncSettings(false);
					initialState = 8;
					if(customPlayer != null)
					{
						golferChoice = 5;
					}
				}
				catch(RecordStoreNotFoundException recordstorenotfoundexception4)
				{
					// First run: only the first tournament and the first opponent start unlocked,
					// and a new record is written. initialState ends as 8 on both paths, so the
					// sound prompt follows the logos.
					tournamentLocked[0] = false;
					tournamentLocked[1] = true;
					tournamentLocked[2] = true;
					syncSettings(true);
					opponentLocked[0] = false;
					for(int j = 1; j < 5; j++)
						opponentLocked[j] = true;

					initialState = 31;
					languageIndex = 0;
					initialState = 8;
				}
				catch(RecordStoreException _ex) { }
				// Runs after either branch, so strings exist before the first menu; it uses the
				// current languageIndex.
				loadStringTable();
				break;

			default:
				break;
		}
		// Drawing starts only after state 2, so fieldImage and both logo sprites must be
		// loaded by then. Once both logos report done, control passes to initialState and
		// state restarts at 0.
		if(state > 1)
		{
			int i2 = Engine.fieldImage.getHeight();
			int k2 = Engine.fieldImage.getWidth();
			g.setClip(0, 0, screenWidth, screenHeight);
			// Tiles fieldImage over the whole screen behind the logos.
			for(int j2 = 0; j2 < screenHeight; j2 += i2)
			{
				for(int l2 = 0; l2 < screenWidth; l2 += k2)
					g.drawRegion(Engine.fieldImage, 0, 0, k2, i2, 0, l2, j2, 0);
			}

			// Logo 0's first frame is drawn in palette 1 beneath the animated logos, then its
			// palette is set back to 0.
			screens[0].setPalette(1);
			screens[0].paintFrame(g, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
			screens[0].setPalette(0);
			if(screens[0] != null && screens[1] != null)
			{
				drawSprite(0, g, screenWidth >> 1, screenHeight >> 1);
				drawSprite(1, g, screenWidth >> 1, screenHeight >> 1);
				if(animDone[1] && animDone[0])
				{
					state = 0;
					nextState = initialState;
				}
			}
		}
	}

	/**
	 * Swaps in the strings for languageIndex; the old table is freed first, so two tables are
	 * never held at once.
	 */
	final void loadStringTable()
    {
		clearEntry(0);
		loadResourceFile("/sp", true);

		// Each language owns two consecutive entries, the strings and their end offsets: 2n and 2n+1.
		byte abyte0[] = readEntry(languageIndex * 2, false);
		byte abyte3[] = readEntry(languageIndex * 2 + 1, false);
		releaseResources();
		setEntry(0, abyte0, abyte3);
		System.gc();
	}

	/**
	 * Start-up question about sound (screen 8). The confirm mask 0x202000 combines the 5 key with
	 * key code -6 (-21 under keyLayout 5). Entry 0 turns sound effects and music on, entry 1 turns
	 * both off, and either way the splash screen 9 follows.
	 */
	final void drawSoundPrompt(Graphics g) {
		if(state == 1)
		{
			showPreview = false;
			markLocked = false;
			subState = 0;
			menuCursor = 1;
			title = getString(2);
			labels = new String[2];
			menuEnabled = new boolean[2];
			labels[0] = getString(84);
			menuEnabled[0] = true;
			labels[1] = getString(85);
			menuEnabled[1] = true;
		}
		updateMenu(g);
		drawSoftKeys(g, getString(89), null);
		if((pressedKeys & 0x202000) != 0)
		{
			if(menuCursor == 0)
			{
				sfxEnabled = true;
				musicEnabled = true;
			} else
			{
				sfxEnabled = false;
				musicEnabled = false;
			}
			state = 0;
			nextState = 9;
		}
	}

	/**
	 * Splash screen (9): draws the splash, plays music track 2 once, and over the following frames
	 * loads the 3D preview step by step with loadStep before opening the main menu 6.
	 */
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
					RgbScaler scaler = new RgbScaler(splashImage.getWidth(), splashImage.getHeight(), ai);
					ScaledPixels scaled = scaler.scale(screenWidth, screenHeight, false);
					splashImage = Image.createRGBImage(scaled.getPixels(), screenWidth, screenHeight, false);
				}
				releaseResources();
			}
			Engine.arrowImage = Image.createImage("/arrow.png");
			if(flags[3])
				Engine.lensFlareImage = Image.createImage("/lensflare.png");
			g.drawImage(splashImage, 0, 0, 20);
			// Advancing state here makes the sound play only once.
			if(state == 1)
			{
				state++;
				playMusic(2, 1, 100);
			}
		}
		catch(Exception exception1)
		{
			ErrorLogger.log(exception1, "load splash");
		}
		// Progress bar while the 3D scene is prepared
		if(loadStep < 6)
		{
			g.setColor(0xffffff);
			// The bar fills loadStep * 20 - 2 pixels of a 100-pixel track: step 3 shows 58 pixels,
			// and step 0 gives a negative width, so nothing is filled.
			g.fillRect(screenWidth / 2 - 50, screenHeight - 14 - 1, 100, 4);
			g.setColor(0);
			g.fillRect((screenWidth / 2 - 50) + 1, screenHeight - 14, loadStep * 20 - 2, 2);
		}
		// The post-increment runs one step per call, and each step returns so the frame ends. Step
		// 6 leaves for nextState 6, and steps after that do nothing.
		switch(loadStep++)
		{
		case 1:
			markLocked = false;
			showPreview = true;
			return;

		case 2:
			// Textures and scene data must be ready before the preview golfer is made with
			// character 8.
			TextureLibrary.loadTextures();
			Engine.prepareScene();
			System.gc();
			previewGolfer = new MenuItem(true, "");
			previewGolfer.setCharacter(8);
			return;

		case 3:
			mesh = Engine.createMesh();
			return;

		case 4:
			// The model loads one frame after the mesh is made, and the golfer then shares that
			// mesh.
			previewGolfer.loadModel();
			previewGolfer.mesh = mesh;
			return;

		case 5:
			return;

		case 6:
			// playersOption 0 and cursor 0 are the defaults the first main menu frame starts from.
			playersOption = 0;
			state = 0;
			nextState = 6;
			defaultOption = 0;
			menuCursor = 0;
			break;

		default:
			break;
		}
	}

    final void drawMenuScreen(Graphics g)
    {
		// Subtraction binds before the shift, so the block of labels is centred vertically. For
		// example, a height of 320 with a menuRowHeight of 32 and 5 labels starts at 80.
		int rowY = screenHeight - menuRowHeight * labels.length >> 1;
		int width = screenWidth;
		// Translucent bars drawn behind each menu entry
		if(shadePixels == null)
			try
			{
				// Built once and shared: paintProfile, paintSummary, drawTournaments and
				// drawScrollingTitle also draw bgPixels, so this screen must have run before them.
				shadePixels = new int[width];
				edgePixels = new int[width];
				bgPixels = new int[width * (glowRows + 1)];
				// The alpha grows by 3 per pixel leftward from the right edge, capped at 136. The
				// edge row grows by 4, capped at 255. Colour bits stay zero and column 0 is never
				// written, so it stays fully transparent. bgPixels holds glowRows rows of shade
				// plus one edge row.
				for(int k = width - 1; k > 0; k--)
				{
					shadePixels[k] = Math.min(136, (width - k) * 3) << 24;
					for(int i1 = 0; i1 < glowRows; i1++)
						bgPixels[i1 * width + k] = shadePixels[k];

				}

				for(int l = width - 1; l > 0; l--)
				{
					edgePixels[l] = Math.min(255, (width - l) * 4) << 24;
					bgPixels[glowRows * width + l] = edgePixels[l];
				}

			}
			catch(Exception exception)
			{
				ErrorLogger.log(exception, "ball_menu");
			}
		g.setClip(0, 0, screenWidth, screenHeight);
		if(background == null)
			loadSplashImage();
		g.drawImage(background, 0, 0, 20);
		drawLabel(g, 0xffffff, 0, title.toUpperCase(), 10, 5, 20);
		if(showPreview)
			drawPlayerPreview(g);
        for(int index = 0; index < labels.length; index++)
        {
            if(labels[index] == null)
                break;
            if(labels[index].equals(""))
                continue;
			// measureText leaves the label width in Sprite.textWidth, which the bar length below
			// uses.
			font.measureText(labels[index].toUpperCase());
			// barOffset is negative. Skipping -barOffset columns of the bar leaves it ending about
			// 19 px past the text. For example, a width of 240 and text 100 wide gives barOffset =
			// -121, so bar columns 121..239 are drawn at x 0..118.
			int barOffset = -1 - Math.max(0, screenWidth - Sprite.textWidth - 20);
			try
			{
				g.drawRGB(bgPixels, 0 - barOffset, width, 0, rowY + 1, width + barOffset, glowRows, true);
			}
			catch(RuntimeException runtimeexception)
			{
				runtimeexception.printStackTrace();
			}
			boolean hidden = false;
			String text;
			// Screens 21, 30 and 34 keep the labels' own case; every other screen upper-cases
			// them.
			if(21 == nextState || 30 == nextState || 34 == nextState)
				text = new String(labels[index]);
			else
				text = new String(labels[index].toUpperCase());
			// When the anyMarked is set the label is skipped, so marked entries blink two frames off
			// and two on. This happens only while blinkTimer is below 12.
			if(markLocked && 30 != nextState && 21 != nextState && menuEnabled[index] && rowLocked[index] && blinkTimer < 12 && blinkTimer % 4 < 2)
				hidden = true;
			if(!hidden)
			{
				int color;
				// The cursor row is orange and gets pointer frame 41; other enabled rows are white
				// and disabled rows pale yellow.
				if(index == menuCursor)
				{
					color = 0xe78613;
					spriteSheet.paintFrame(g, 41, 3, rowY + 3, 0, 0, 0);
				} else
				if(menuEnabled[index])
					color = 0xffffff;
				else
					color = 0xfad474;
				// A locked row of an enabled entry turns grey, overriding even the cursor colour.
				if(markLocked && rowLocked[index] && menuEnabled[index])
					color = 0xb9b9b9;
				if(29 == nextState && 8 == index)
					color = 0xfad474;
				// On the main menu, entries 0 and 6 are red when not selected, and entry 6 also
				// shows the /igp icon after its text on 4 of every 7 frames.
				if(nextState == 6 && (index == 6 || index == 0) && index != menuCursor)
				{
					color = 0xff0000;
					if(showIgp && (state % 7) < 4 && index == 6)
						igpSprite.paintFrame(g, 0, 15 + Sprite.textWidth + 3, rowY + Sprite.fontHeight, 0, 0, 20);
				}
				drawLabel(g, color, 0, text, 15, rowY + 1, 20);
			}
			rowY += menuRowHeight;
		}

		// Counts every frame; screens set it to 0 to restart the blink of locked rows or a refusal
		// message.
		blinkTimer++;
		if(nextState != 30 && nextState != 21)
		{
			boolean anyMarked = false;
			if(markLocked)
            {
				for(int i1 = 0; i1 < labels.length; i1++)
                {
					if(rowLocked[i1] && menuEnabled[i1])
                    {
                        anyMarked = true;
                        break;
                    }
				}
			}
			if(anyMarked)
			{
				int golferIndex;
				// This reads as nextState != 29 || (marked && enabled). In nextState 29, entry 9 must
				// therefore exist.
				if(nextState != 29 || rowLocked[9] && menuEnabled[9])
					golferIndex = opponentIndex;
				else
					golferIndex = golferChoice;
				drawScrollingTitle(g, (new StringBuffer()).append(getString(78)).append(" ").append(getString(239 + golferIndex - 1)).append(" ").append(getString(79)).toString(), titleScrollSpeed);
			} else
			{
				// With nothing locked, the scroller is reset, so the next message starts two
				// thirds across the screen.
				scrollTextX = screenWidth - screenWidth / 3;
			}
		}
		// The back label appears only when the back key leads somewhere.
		if(returnState != -1)
			drawSoftKeys(g, null, getString(87));
	}

    static long MIN = 0L;
    static boolean suspended;
    static boolean running;
    static int actionType;
    static int scoringMode;
    static int teeSet;
    static int menuOffset;
    static GloftPG073D midlet;
    static int entries;
    private static int savedActionType;
    private static int savedScoringMode;
    private static int savedGameMode;
    private static int savedPlayerCount;
    private static int savedTeeSet;
    private static int savedCurrentHole;
    static int shownHelpPage;
    static int helpPage;
    private boolean loaded;
    private int animFrame2;
    private int editorStep;
    static String nameText;
    static int nameLength;
    static boolean nameEdited;
    static int loadingStep;
    static boolean cheatsEnabled;
    static boolean openLink;

    final void drawPlayerPreview(Graphics g) {
        // renders the preview model through a fixed camera
        int sin = FixedMath.sin(900);
        int cos = FixedMath.cos(900);

        // Camera position on the ground plane from the sine and cosine of 900; each product is
        // shifted right 12 bits, the same fixed-point scale the translation below uses.
        int offsetX = (sin * -50 + cos * 500) >> 12;
        int offsetY = (sin * -500 - cos * 50) >> 12;

        cameraRotation.m03 = 0;
        cameraRotation.m13 = 0;
        cameraRotation.m23 = 0;

        cameraBasis.m03 = 0;
        cameraBasis.m13 = 0;
        cameraBasis.m23 = 0;

        // cameraRotation takes a Z rotation of -1000 and is multiplied by an X rotation of -900
        // held in cameraBasis.
        cameraRotation.rotateZ(-1000);
        cameraBasis.rotateX(-900);
        cameraRotation.multiply(cameraBasis);

        // the translation column is the rotated camera position, negated
        cameraMatrix.m00 = cameraRotation.m00;
        cameraMatrix.m01 = cameraRotation.m01;
        cameraMatrix.m02 = cameraRotation.m02;
        // Rotation entries are copied unscaled. Only the fixed-point products in the translation
        // are shifted back by 12. The result is the inverse of a rigid transform: R, and -R times
        // (offsetX, offsetY, 170).
        cameraMatrix.m03 = -((cameraRotation.m00 * offsetX + cameraRotation.m01 * offsetY
                + cameraRotation.m02 * 170) >> 12);

        cameraMatrix.m10 = cameraRotation.m10;
        cameraMatrix.m11 = cameraRotation.m11;
        cameraMatrix.m12 = cameraRotation.m12;
        cameraMatrix.m13 = -((cameraRotation.m10 * offsetX + cameraRotation.m11 * offsetY
                + cameraRotation.m12 * 170) >> 12);

        cameraMatrix.m20 = cameraRotation.m20;
        cameraMatrix.m21 = cameraRotation.m21;
        cameraMatrix.m22 = cameraRotation.m22;
        cameraMatrix.m23 = -((cameraRotation.m20 * offsetX + cameraRotation.m21 * offsetY
                + cameraRotation.m22 * 170) >> 12);

        g.setClip(0, 0, screenWidth, screenHeight);
        // Sets the field of view for this render; setAngle returns at once when the angle has not
        // changed.
        setAngle(300);
        try {
            graphics3D.bindTarget(g);
            // With colour clearing off, clear leaves the colour buffer alone, so the menu picture
            // stays behind the model.
            backdrop.setColorClearEnable(false);
            graphics3D.clear(backdrop);
            previewGolfer.render(cameraMatrix);
            graphics3D.releaseTarget();
        } catch (Exception e) {
            ErrorLogger.log(e, "Fairway");
            // Released on failure too, so the next bindTarget does not meet a target that is still
            // bound.
            graphics3D.releaseTarget();
        }
        previewGolfer.endRender();
    }

    /**
     * menuEnabled must be at least as long as labels. subState 10 blocks moving the menuCursor
     * but still draws the menu and handles the back key.
     */
    final void updateMenu(Graphics g) {
        if (subState != 10) {
            if ((pressedKeys & 0x10000) != 0) {
                // Without an enabled entry the do-while below would never end, so the cursor stays
                // put. 0x10000 is the 8 key and 0x400 the 2 key.
                boolean anyEnabled = false;
                for (int i = 0; i < labels.length; i++) {
                    if (menuEnabled[i]) {
                        anyEnabled = true;
                    }
                }
                if (anyEnabled) {
                    // move down to the next enabled entry, wrapping around
                    do {
                        menuCursor++;
                        // From the last entry, down wraps to 0, and disabled entries are skipped.
                        if (menuCursor >= labels.length) {
                            menuCursor = 0;
                        }
                    } while (!menuEnabled[menuCursor]);
                }
            } else if ((pressedKeys & 0x400) != 0) {
                boolean anyEnabled = false;
                for (int i = 0; i < labels.length; i++) {
                    if (menuEnabled[i]) {
                        anyEnabled = true;
                    }
                }
                if (anyEnabled) {
                    // move up to the previous enabled entry, wrapping around
                    do {
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = labels.length - 1;
                        }
                    } while (!menuEnabled[menuCursor]);
                }
            }
        }
        drawMenuScreen(g);
        // Back returns to returnState and restores defaultOption, except when returnState is -1 or
        // the nextState is 12 or 21.
        if ((pressedKeys & 0x1400000) != 0 && returnState != -1 && nextState != 12 && nextState != 21) {
            menuCursor = defaultOption;
            state = 0;
            nextState = returnState;
        }
    }

    /**
     * Starts the overlay shown before a round. Callers set nextState to 23 first, so returnState
     * becomes 23 and applySelection runs once the overlay ends.
     */
    final void showAttractScreen() {
        returnState = nextState;
        state = 0;
        nextState = 35;
        overlay.start(289, 5, 4);
    }

    final void drawAttractScreen(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(background, 0, 0, 20);

        drawPlayerPreview(g);

        overlay.draw(g);
        drawSoftKeys(g, getString(84), getString(85));

        // Key 0x200000 sets state to 2000; the other keys in the mask set 1000.
        if ((pressedKeys & 0x1600000) != 0) {
            state = (pressedKeys & 0x200000) != 0 ? 2000 : 1000;
            overlay.setPosition(0, 0);
        }

        // Once the overlay has ended, a state above 2000 starts the demo; any other value returns
        // to returnState.
        if (!overlay.isActive()) {
            // renderFrame keeps raising state, so a 2000 set by the key is above 2000 one frame
            // later; counted frames alone stay far below it, and control returns to returnState.
            if (state > 2000) {
                startDemo();
                return;
            }
            state = 0;
            nextState = returnState;
        }
    }

    /**
     * Only the first two players are saved, so players and savedPlayers need at least two slots.
     * The demo plays one round of mode 5 on gameMode 2, with demoPlayer as the only player and
     * zeroed stats.
     */
    final void startDemo() {
        // remember the current setup so it can be restored after the demo
        savedActionType = actionType;
        savedScoringMode = scoringMode;
        savedGameMode = gameMode;
        savedPlayers[0] = players[0];
        savedPlayers[1] = players[1];
        savedPlayerCount = roundPlayerCount;
        savedTeeSet = teeSet;
        // The hole is saved as 0 too, so an interrupted setup restarts from the first hole after
        // the demo.
        currentHole = 0;
        savedCurrentHole = 0;
        state = 0;
        returnState = 6;
        actionType = 5;
        scoringMode = 1;
        gameMode = 2;
        // Screen 23 runs applySelection, whose case 5 finishes the demo setup.
        nextState = 23;
        int[] stats = {0, 0, 0, 0};
        players[0] = demoPlayer;
        roundPlayerCount = 1;
        teeSet = 0;
        if (customPlayer == null) {
            demoPlayer.setName(getString(239));
            demoPlayer.setCharacter(4);
        } else {
            demoPlayer.setName(customPlayer.getName());
            demoPlayer.setCharacter(customPlayer.getCharacter());
        }
        demoPlayer.setSkills(stats);
        demoPlayer.isHuman = true;
        demoPlayer.initialize();
    }

    final void mainMenu(Graphics g) {
        // Built once, on state 1.
        if (state == 1) {
            // The splash image is not needed once the menu is up, so its reference is dropped.
            splashImage = null;

            // Rebuilt with nine entries each time, since the flag is false at this point.
            levelSelectEnabled = false;
            if (levelSelectEnabled)
                entries = 10;
            else
                entries = 9;
            markLocked = false;
            showPreview = true;
            returnState = -1;

            subState = 0;

            title = getString(3);
            labels = new String[entries];
            menuEnabled = new boolean[entries];
            // After this loop and the overrides below, entry 0 shows string 404, 1 shows 401, 5
            // shows 9, 6 shows 383, 7 shows 352 and 8 shows 10. Entries 2 to 4 are disabled, so
            // the cursor never stops on them.
            for (int i = 0; i < entries; i++) {
                labels[i] = getString(4 + i);
                menuEnabled[i] = true;
                switch (i) {
                    case 0:
                        labels[0] = getString(404);
                        break;
                    case 1:
                        labels[1] = getString(401);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        menuEnabled[i] = false;
                        break;
                    case 6:
                        labels[i] = getString(352);
                        break;
                    case 7:
                        labels[i] = getString(10);
                        break;
                    default:
                        break;
                }
            }
            labels[6] = getString(383);
            labels[7] = getString(352);
            labels[8] = getString(10);

            if (levelSelectEnabled) {
                labels[entries - 1] = getString(364);
                menuEnabled[entries - 1] = true;
            }

            menuEnabled[0] = isDemoMode;
            if (!isDemoMode)
                labels[0] = "";

            menuEnabled[0] = true;
            labels[0] = getString(404);
        }

        // Handle menu input
        updateMenu(g);
        drawSoftKeys(g, getString(89), null);

        if (cheatsEnabled && !levelSelectEnabled) {
            state = 0;
            levelSelectEnabled = true;
            return;
        }

        // Key 0x1000000 opens nextState 36 directly, the same as choosing entry 8.
        if ((pressedKeys & 0x1000000) != 0) {
            state = 0;
            returnState = nextState;
            nextState = 36;
            return;
        }

        // Confirm stops the music, plays sound 8 and keeps the cursor in defaultOption, which back
        // keys on later screens restore.
        if ((pressedKeys & 0x202000) != 0) {
            stopAllMusic();
            playSound(8, 1, 100, 1);
            defaultOption = (byte) menuCursor;

            switch (menuCursor) {
                case 0:
                    // Opens the full-version screen 50 without resetting state.
                    nextState = 50;
                    return;
                case 1: {
                    // Quick match: actionType 1, where applySelection builds opponent 1 as a
                    // computer golfer; players[0] is preset golfer 0 or customPlayer, and play
                    // starts at hole index 0.
                    state = 0;
                    returnState = 6;
                    actionType = 1;
                    scoringMode = 1;
                    random.nextInt();
                    gameMode = 0;
                    selectedHole = 1;
                    currentHole = 1;
                    nextState = 23;

                    resetHoleScores();
                    // Set the default player
                    if (customPlayer == null) {
                        // Name 239, character 4 and presetSkills[0] are the same values preset 0
                        // gets in levelSelectMenu.
                        players[0] = presetPlayer;
                        presetPlayer.setName(getString(239));
                        presetPlayer.setCharacter(4);
                        presetPlayer.setSkills(presetSkills[0]);
                        presetPlayer.isHuman = true;
                        presetPlayer.initialize();
                    } else {
                        players[0] = customPlayer;
                    }
                    currentHole = 0;
                    opponentIndex = 1;
                    return;
                }
                case 2:
                    // Opens game setup 29 with gameMode 0, scoring 1 and tee set 0.
                    state = 0;
                    returnState = 6;
                    nextState = 29;
                    gameMode = 0;
                    scoringMode = 1;
                    teeSet = 0;
                    // golferChoice 5 means the own player customPlayer; 0 means the first preset.
                    golferChoice = customPlayer == null ? 0 : 5;
                    playersOption = 1;
                    opponentIndex = 0;
                    if (opponentLocked[opponentIndex])
                        opponentIndex = 0;
                    menuCursor = 1;
                    return;
                case 3:
                    state = 0;
                    if (customPlayer == null) {
                        // no own player yet: start the player editor
                        getString(21);
                        // The editor starts with the one-letter name "A" and character editorCharacter
                        // + 1, which is 1.
                        nameLength = 1;
                        nameEdited = false;
                        nameText = "A";
                        letters[0] = 'A';
                        animFrame2 = 0;
                        editorCharacter = 0;
                        previewGolfer.setAnimation(10);
                        nextState = 26;
                        clearLevelCache();
                        previewGolfer.setCharacter(editorCharacter + 1);
                        previewGolfer.loadModel();
                        System.gc();
                        editorStep = 0;
                        menuCursor = 0;
                        return;
                    }
                    // With a player already made, that player's model loads and the career menu 18
                    // opens.
                    clearLevelCache();
                    customPlayer.loadModel();
                    System.gc();
                    nextState = 18;
                    menuCursor = 0;
                    return;
                case 4:
                    actionType = 5;
                    startDemo();
                    return;
                case 5:
                    state = 0;
                    returnState = 6;
                    nextState = 10;
                    menuCursor = 1;
                    return;
                case 6:
                    // state -1 becomes 0 after renderFrame's increment, which is the first step of
                    // the loader at screen 39.
                    state = -1;
                    returnState = nextState;
                    openLink = false;
                    enterIgp();
                    break;
                case 7:
                    nextState = 13;
                    // shownHelpPage -1 differs from helpPage, so updateHelp loads page 0 on the
                    // first frame.
                    shownHelpPage = -1;
                    helpPage = 0;
                    // The help has a page for each of the strings 354 to 361.
                    helpPageCount = 8;
                    return;
                case 8:
                    state = 0;
                    returnState = nextState;
                    nextState = 36;
                    return;
                // Only reachable when levelSelectEnabled gives the menu 10 entries.
                case 9:
                    state = 0;
                    returnState = 6;
                    nextState = 37;
                    menuCursor = 1;
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Frees textures 0 to 8 of texture group 1 and collects garbage, making room before models are
     * swapped.
     */
    final void clearLevelCache() {
        for (int i = 0; i <= 8; i++) {
            TextureLibrary.freeTexture(1, i);
        }
        System.gc();
    }

    final void pauseMenu(Graphics g) {
        if (state == 1) {
            showPreview = true;
            markLocked = false;
            returnState = -1;
            subState = 0;

            menuCursor = defaultOption;
            title = getString(46);
            labels = new String[5];
            menuEnabled = new boolean[5];

            // Five entries from strings 47 to 51, with entry 1 showing string 404 instead. The
            // entries lead to: 0 resume play, 1 screen 52, 2 options 10, 3 scorecard 15, 4 exit
            // question 36.
            for (int i = 47, entry = 0; i <= 51; i++, entry++) {
                labels[entry] = getString(i);
                menuEnabled[entry] = true;
                if (i == 48)
                    labels[entry] = getString(404);

            }
            // Entry 3 is disabled in modes 3 and 5, and in mode 0 on gameMode 2.
            if ((actionType == 0 && gameMode == 2) || actionType == 3 || actionType == 5)
                menuEnabled[3] = false;
        }

        if (cheatsEnabled) {
            // While waiting for a challenge, pressedKeys 0x200 to 0x2000 force challenges 0 to 4, and any
            // other key keeps waiting. pressedKeys is cleared so the same press does not move the
            // menuCursor in updateMenu.
            if (activeScene.cheatEnterChallenge) {
                activeScene.cheatEnterChallenge = false;

                // pick the challenge to force
                if ((pressedKeys & 0x200) != 0) {
                    activeScene.forcedChallenges[0] = true;
                } else if ((pressedKeys & 0x400) != 0) {
                    activeScene.forcedChallenges[1] = true;
                } else if ((pressedKeys & 0x800) != 0) {
                    activeScene.forcedChallenges[2] = true;
                } else if ((pressedKeys & 0x1000) != 0) {
                    activeScene.forcedChallenges[3] = true;
                } else if ((pressedKeys & 0x2000) != 0) {
                    activeScene.forcedChallenges[4] = true;
                } else {
                    activeScene.cheatEnterChallenge = true;
                }
                pressedKeys = 0;
            }
            // Scores are entered in order: score1 first, then score2, which is asked for only when
            // golferCount is 2. Keys 0x200 up to 0x20000 give 1 to 9, and 0x100 gives 10.
            if (activeScene.cheatCompleteHole
                    && (activeScene.cheatScore1 == 0 || activeScene.golferCount == 2 && activeScene.cheatScore2 == 0)) {
                int score = 0;
                if ((pressedKeys & 0x100) != 0)
                    score = 10;
                else if ((pressedKeys & 0x20000) != 0)
                    score = 9;
                else if ((pressedKeys & 0x10000) != 0)
                    score = 8;
                else if ((pressedKeys & 0x8000) != 0)
                    score = 7;
                else if ((pressedKeys & 0x4000) != 0)
                    score = 6;
                else if ((pressedKeys & 0x2000) != 0)
                    score = 5;
                else if ((pressedKeys & 0x1000) != 0)
                    score = 4;
                else if ((pressedKeys & 0x800) != 0)
                    score = 3;
                else if ((pressedKeys & 0x400) != 0)
                    score = 2;
                else if ((pressedKeys & 0x200) != 0)
                    score = 1;
                if (score != 0) {
                    if (activeScene.cheatScore1 == 0)
                        activeScene.cheatScore1 = score;
                    else
                        activeScene.cheatScore2 = score;
                    pressedKeys = 0;
                }
            } else if ((pressedKeys & 0x800) != 0) {
                if (customPlayer != null)
                    customPlayer.money += 1000000;
            } else if ((pressedKeys & 0x20000) != 0) {
                if (customPlayer != null)
                    customPlayer.money = 0;
            } else if ((pressedKeys & 0x8000) != 0) {
                if (!activeScene.cheatTeleportCurrent) {
                    activeScene.cheatTeleportCurrent = true;
                    activeScene.cheatTeleportOther = false;
                    activeScene.cheatCompleteHole = false;
                } else {
                    activeScene.cheatTeleportCurrent = false;
                }
                pressedKeys = 0;
            } else if ((pressedKeys & 0x200) != 0) {
                if (!activeScene.cheatTeleportOther) {
                    activeScene.cheatTeleportCurrent = false;
                    activeScene.cheatTeleportOther = true;
                    activeScene.cheatCompleteHole = false;
                } else {
                    activeScene.cheatTeleportOther = false;
                }
                pressedKeys = 0;
            }
            // 0x80000 (pound key) toggles the complete-hole mode; turning it on clears both
            // entered scores and the teleports.
            if ((pressedKeys & 0x80000) != 0) {
                if (!activeScene.cheatCompleteHole) {
                    activeScene.cheatTeleportCurrent = false;
                    activeScene.cheatTeleportOther = false;
                    activeScene.cheatCompleteHole = true;
                    activeScene.cheatScore1 = 0;
                    activeScene.cheatScore2 = 0;
                } else {
                    activeScene.cheatCompleteHole = false;
                }
                pressedKeys = 0;
            }
            // 0x40000 (star key) starts waiting for a challenge key only when no challenge is
            // forced yet, and in every case clears all forced challenges.
            if ((pressedKeys & 0x40000) != 0) {
                int forced;
                for (forced = 0; forced < 5 && !activeScene.forcedChallenges[forced]; forced++) {}
                if (forced == 5) {
                    activeScene.cheatEnterChallenge = true;
                    pressedKeys = 0;
                }

                for (int i = 0; i < 5; i++)
                    activeScene.forcedChallenges[i] = false;
            }
        }

        updateMenu(g);
        drawSoftKeys(g, getString(89), null);

        if (cheatsEnabled) {

            if (activeScene.cheatCompleteHole) {
                drawLabel(g, 0x00FFFFFF, 0, "Complete hole cheat", 5, screenHeight - 60, 36);
                if (activeScene.cheatScore1 == 0) {
                    // Blinks on state % 3; player 2's prompt uses the opposite phase.
                    if (state % 3 == 0)
                        drawLabel(g, 0x00FFFFFF, 0, "Player 1 score: ", 5, screenHeight - 45, 36);
                } else {
                    drawLabel(g, 0x00FFFFFF, 0, "Player 1 score: " + activeScene.cheatScore1, 5, screenHeight - 45, 36);
                    if (roundPlayerCount == 2) {
                        if (activeScene.cheatScore2 == 0) {
                            if (state % 3 != 0)
                                drawLabel(g, 0x00FFFFFF, 0, "Player 2 score: ", 5, screenHeight - 30, 36);
                        } else {
                            drawLabel(g, 0x00FFFFFF, 0, "Player 2 score: " + activeScene.cheatScore2, 5,
                                    screenHeight - 30, 36);
                        }
                    }
                }
            }
            if (activeScene.cheatTeleportCurrent)
                drawLabel(g, 0x00FFFFFF, 0, "Teleport current", 5, screenHeight - 60, 36);
            if (activeScene.cheatTeleportOther)
                drawLabel(g, 0x00FFFFFF, 0, "Teleport other", 5, screenHeight - 60, 36);
            if (activeScene.cheatEnterChallenge && state % 3 != 0)
                drawLabel(g, 0x00FFFFFF, 0, "Enter challenge: ", 5, screenHeight - 90, 36);

            // forced stops at the first set flag, or reaches 5 when none is set, which shows
            // nothing.
            int forced;
            for (forced = 0; forced < 5 && !activeScene.forcedChallenges[forced]; forced++) {}
            switch (forced) {
                case 0:
                    drawLabel(g, 0x00FFFFFF, 0, "POWER HITTER Forced", 5, screenHeight - 90, 36);
                    break;
                case 1:
                    drawLabel(g, 0x00FFFFFF, 0, "LONG PUTT Forced", 5, screenHeight - 90, 36);
                    break;
                case 2:
                    drawLabel(g, 0x00FFFFFF, 0, "CHIP IN Forced", 5, screenHeight - 90, 36);
                    break;
                case 3:
                    drawLabel(g, 0x00FFFFFF, 0, "HAZARD SAVE Forced", 5, screenHeight - 90, 36);
                    break;
                case 4:
                    drawLabel(g, 0x00FFFFFF, 0, "EAGLE CHASER Forced", 5, screenHeight - 90, 36);
                    break;
                default:
                    break;
            }
        }

        // Back drops the level textures and reloads the preview model before going to nextState 6, the
        // nextState main menu entries use as returnState.
        if ((pressedKeys & 0x1000000) != 0) {
            state = 0;
            clearLevelCache();
            System.gc();
            previewGolfer.loadModel();
            nextState = 6;
            menuCursor = defaultOption;
            return;
        }

        if ((pressedKeys & 0x202000) != 0) {
            playSound(8, 1, 100, 1);
            defaultOption = (byte) menuCursor;
            switch (menuCursor) {
                case 0: {
                    // Resume: play continues at screen 3, the animation clocks carry on from where
                    // they stopped, and the remembered music restarts.
                    nextState = 3;
                    // The golfer's HUMAN flag turns inputEnabled back on when play resumes.
                    if ((getCourse().player.flags & MenuItem.HUMAN) != 0)
                        Engine.inputEnabled = true;

                    // resume the animation clock where it was left
                    AnimationState.lastFrameTime = AnimationState.frameTime;
                    AnimationState.lastTickTime = AnimationState.tickTime;
                    AnimationState.lastWorldTime = AnimationState.worldTime;
                    ((Object3D) activeScene.level.world).animate(AnimationState.worldTime);

                    // A negative musicTrack means no music is restarted.
                    if (musicTrack >= 0)
                        playMusic(musicTrack, 1, 100);
                    return;
                }
                case 1:
                    // Entry 1 leads to screen 52, which comes back here through returnState.
                    state = 0;
                    returnState = nextState;
                    nextState = 52;
                    return;
                case 2:
                    state = 0;
                    // Options and scorecard both come back to this menu through returnState 14.
                    returnState = 14;
                    nextState = 10;
                    menuCursor = 1;
                    return;
                case 3:
                    state = 0;
                    returnState = 14;
                    nextState = 15;
                    return;
                case 4:
                    state = 0;
                    returnState = nextState;
                    nextState = 36;
                    return;
                default:
                    break;
            }
        }

    }

    /**
     * Entries 0 and 2 are disabled labels, so navigation stops only on the gameMode row (1) and the
     * hole row (3).
     */
    final void levelSelectMenu(Graphics g) {

        if (state == 1) {
            showPreview = false;

            subState = 0;
            title = "chose a level to enter";
            labels = new String[4];
            menuEnabled = new boolean[4];

            labels[0] = "game club";
            menuEnabled[0] = false;

            // Strings 99 and 100 name gameMode 0 and 1.
            labels[1] = "< " + getString(99 + gameMode) + " >";
            menuEnabled[1] = true;

            labels[2] = "level";
            menuEnabled[2] = false;

            labels[3] = selectedHole + "";
            menuEnabled[3] = true;
        }

        updateMenu(g);
        drawSoftKeys(g, getString(89), getString(87));

        // 0x2000 is also in this mask, so it scrolls and returns before the start check below.
        // Only 0x200000 starts play. gameMode cycles between 0 and 1 whichever way is pressed.
        if ((pressedKeys & 0x7000) != 0) { // scrolling left/right
            switch (menuCursor) {
                case 1: // gameMode
                    if (gameMode < 1)
                        gameMode++;
                    else
                        gameMode = 0;
                    // With levelSelectEnabled, changing gameMode moves selectedHole to that gameMode's first hole,
                    // 1 or 19.
                    if (levelSelectEnabled) {
                        if (gameMode == 0) {
                            selectedHole = 1;
                            break;
                        }
                        if (gameMode == 1)
                            selectedHole = 19;
                    }
                    break;
                case 3: // hole within the chosen gameMode
                    // Holes wrap within 1 to 18 on gameMode 0 and 19 to 36 on gameMode 1. For example,
                    // left at 19 gives 36, and right at 36 gives 19.
                    if (gameMode == 0) {
                        if ((pressedKeys & 0x1000) != 0) {
                            selectedHole = selectedHole <= 1 ? 18 : selectedHole - 1;
                            break;
                        }
                        if ((pressedKeys & 0x4000) != 0)
                            selectedHole = selectedHole >= 18 ? 1 : selectedHole + 1;
                        break;
                    }
                    if (gameMode == 1) {
                        if ((pressedKeys & 0x1000) != 0) {
                            selectedHole = selectedHole <= 19 ? 36 : selectedHole - 1;
                            break;
                        }
                        if ((pressedKeys & 0x4000) != 0)
                            selectedHole = selectedHole >= 36 ? 19 : selectedHole + 1;
                    }
                    break;
                default:
                    break;
            }
            // state is reset so the state == 1 block rebuilds the labels with the new gameMode and
            // hole.
            state = 0;
            return;
        }

        if ((pressedKeys & 0x202000) != 0) {
            scoringMode = 1;
            actionType = 0;
            // only start when the chosen player and opponent are unlocked
            if (!opponentLocked[5 != golferChoice ? golferChoice : 0] && (!opponentLocked[opponentIndex] || 2 == playersOption)) {
                // This screen only cycles gameMode over 0 and 1, so the round normally starts
                // through screen 23.
                if (gameMode == 2) {
                    nextState = 16;
                } else {
                    nextState = 23;
                    resetHoleScores();
                }
                state = 0;
                markLocked = true;
                // Preset p gives name 239 + p, character 4 + p and presetSkills[p], so p must be
                // a valid row there.
                if (golferChoice != 5) {
                    presetPlayer.setName(getString(239 + golferChoice));
                    presetPlayer.setCharacter(4 + golferChoice);
                    presetPlayer.setSkills(presetSkills[golferChoice]);
                    presetPlayer.isHuman = true;
                    presetPlayer.initialize();
                    players[0] = presetPlayer;
                    return;
                }
                players[0] = customPlayer;
            }
        }
    }

    static long debugFlag = 0L;
    
    

    
    private int pendingCost;
    


    
    
    private int lastCursor;
    

 



    static String amountText;
    
    static short[] helpLineBreaks;  

    private int achievementPage;
    private boolean[] menuEnabled2;

    private boolean canScrollDown;
    
    
    private byte controlsPage = 0;
    static String helpText;
    
    static int helpPageCount;

    
    
    
        
    static int maxPixels;
    static int contentHeight;
    private static int nextLevel2;
    static String lastMessage;
    
    /**
     * Options screen 10: toggles for sound effects, music and vibration, and an entry for the
     * controls pages.
     */
    final void paintOptions(Graphics graphics) {
        byte index = 0;
        if(state == 1) {
            showPreview = false;
            this.subState = 0;
            this.title = this.getString(9);
            this.labels = new String[8];
            this.menuEnabled = new boolean[8];
            // Rows alternate between a disabled heading and an enabled "< value >" toggle; strings
            // 57 and 58 are the on and off words.
            this.labels[index] = this.getString(52);
            this.menuEnabled[index] = false;
            ++index;
            this.labels[index] = "< " + (sfxEnabled ? this.getString(57) : this.getString(58)) + " >";
            this.menuEnabled[index] = true;
            ++index;
            this.labels[index] = this.getString(53);
            this.menuEnabled[index] = false;
            ++index;
            this.labels[index] = "< " + (musicEnabled ? this.getString(57) : this.getString(58)) + " >";
            this.menuEnabled[index] = true;
            ++index;
            this.labels[index] = this.getString(54);
            this.menuEnabled[index] = false;
            ++index;
            this.labels[index] = "< " + (vibrationEnabled ? this.getString(57) : this.getString(58)) + " >";
            this.menuEnabled[index] = true;
            ++index;


            this.labels[index] = this.getString(56);
            this.menuEnabled[index] = false;
            ++index;
            this.labels[index] = "< " + this.getString(60 + languageIndex) + " >";
            if(this.returnState == 14) {
                this.menuEnabled[index] = false;
            } else {
                this.menuEnabled[index] = true;
            }
            // The language label written into slot 7 above is replaced here: slot 6 becomes the
            // controls entry, string 55, and slot 7 string 262, which ends disabled.
            this.labels[6] = this.getString(55);
            this.menuEnabled[6] = true;
            this.labels[7] = this.getString(262);
            if(this.customPlayer == null) {
                this.menuEnabled[7] = false;
            } else {
                if(this.returnState == 14) {
                    this.menuEnabled[7] = false;
                } else {
                    this.menuEnabled[7] = true;
                }
            }
            this.menuEnabled[7] = false;
        }
        
        this.updateMenu(graphics);
        this.drawSoftKeys(graphics, this.getString(89), this.getString(87));
        // 2125824 is 0x207000: the confirm keys 0x202000 plus left 0x1000 and right 0x4000, so a
        // toggle reacts to either direction. Entry 6 opens only on the confirm keys.
        if((pressedKeys & 2125824) != 0) {
            switch(this.menuCursor) {
                case 1:
                    sfxEnabled = !sfxEnabled;
                    break;
                case 3:
                    musicEnabled = !musicEnabled;
                    // Restarts menu track 2; playMusic returns at once when music was just turned
                    // off.
                    playMusic(2, 1, 100);
                    break;
                case 5:
                    vibrationEnabled = !vibrationEnabled;
                    if(vibrationEnabled) {
                        // A 200 ms buzz confirms that vibration is now on.
                        vibrate(200);
                    }
                    break;
                case 6:
                    if(this.menuCursor == 6 && (pressedKeys & 2105344) != 0) {
                        state = 0;
                        nextState = 12;
                    }
                    break;

                case 7:
                    if(this.menuCursor == 7 && (pressedKeys & 2105344) != 0) {
                        state = 0;
                        nextState = 32;
                    }
                    break;


                case 8:
                    if((pressedKeys & 0x202000) != 0) {
                        state = 0;
                        nextState = 12;
                    }
                    break;
                
                case 9:
                    if((pressedKeys & 0x202000) != 0) {
                        this.state = 0;
                        this.nextState = 32;
                    }
                    break;
            }
            
            // Every accepted key plays sound 8 and resets state, so the labels are rebuilt with
            // the new values.
            playSound(8, 1, 100, 1);
            state = 0;
        }
    }


	/**
	 * Profile page 1/4 (screen 11): the player's name, four skills with level and next price, and
	 * the money left. Cursor 0 is the page header and 1 to 4 the skills.
	 */
	final void paintProfile(Graphics graphics) {
		try {
        	// The page is drawn and read inside this block, and state goes back to 0 at its end,
        	// so renderFrame raises it to 1 again and the page redraws every frame.
        	if(state == 1) {
            	graphics.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
            	graphics.drawImage(this.background, 0, 0, 20);
            	String header = new StringBuffer().append("< ").append(this.getString(33).toUpperCase()).append(" >").toString();
            	int color = menuCursor == 0 ? 15173139:16777215;	  	
            	drawLabel(graphics, color, 0, header, 10, 5, 20);
            	smallFont.drawText(graphics, this.customPlayer.getName(), 30, this.profileNameY, 20);
            	int rowY = this.upgradeTopY;

            	int i;
            	for(i = 0; i < 4; ++i) {
                	graphics.drawRGB(bgPixels, 0, screenWidth, 0, rowY, screenWidth, glowRows + 1, true);
                	drawLabel(graphics, 16711680, 0, getString(35 + i), 5, rowY, 20);
                	// upgrades[i] + pendingUpgrades[i] is the level including pending steps. Levels
                	// stop at 4, so upgradePrices is only indexed 0..3 here.
                	if(this.customPlayer.upgrades[i] + this.pendingUpgrades[i] < 4) {
                    	// Languages 0, 4 and 5 put "$" before the number and every other language
                    	// puts it after. For example, language 0 gives "$" + formatNumber(n), while
                    	// language 1 gives formatNumber(n) + "$".
                    	if(languageIndex == 0) {
                        	amountText = new StringBuffer().append("$").append(Engine.formatNumber(upgradePrices[this.customPlayer.upgrades[i] + this.pendingUpgrades[i]])).toString();
                    	} else if(languageIndex != 4 && languageIndex != 5) {
                        	amountText = new StringBuffer().append(Engine.formatNumber(upgradePrices[this.customPlayer.upgrades[i] + this.pendingUpgrades[i]])).append("$").toString();
                    	} else {
                        	amountText = new StringBuffer().append("$").append(Engine.formatNumber(upgradePrices[this.customPlayer.upgrades[i] + this.pendingUpgrades[i]])).toString();
                    	}

                    	drawLabel(graphics, 16766071, 0, amountText, this.priceX, rowY, 20);
                	}

                	rowY += this.upgradeLevelGap;
                	graphics.drawRGB(bgPixels, 0, screenWidth, 0, rowY, screenWidth, glowRows + 1, true);
                	if(this.menuCursor == i + 1) {
                    	spriteSheet.paintFrame(graphics, 41, 3, rowY + 3, 0, 0, 0);
                	}

                	// '-' shows when a pending step can be taken back; '+' shows when the next
                	// price fits the money left after pending purchases.
                	if(this.pendingUpgrades[i] != 0) {
                    	drawLabel(graphics, 16766071, 0, "-", 40, rowY, 20);
                	}

                	if(this.customPlayer.upgrades[i] + this.pendingUpgrades[i] < 4 && upgradePrices[this.customPlayer.upgrades[i] + this.pendingUpgrades[i]] <= this.customPlayer.money - this.pendingCost) {
                    	drawLabel(graphics, 16766071, 0, "+", 60, rowY, 20);
                	}

                	drawLabel(graphics, 16777215, 0, String.valueOf(this.customPlayer.upgrades[i] + this.pendingUpgrades[i]), 50, rowY, 20);
                	rowY += this.upgradeRowGap;
            	}

            	this.drawSoftKeys(graphics, null, this.getString(87));
            	// Shows message 340 for 10 frames after the right key resets blinkTimer on a refused
            	// purchase. Otherwise the remaining balance is shown.
            	if(this.menuCursor != 0 && this.blinkTimer < 10 && this.customPlayer.upgrades[this.menuCursor - 1] + this.pendingUpgrades[this.menuCursor - 1] < 4 && upgradePrices[this.customPlayer.upgrades[this.menuCursor - 1] + this.pendingUpgrades[this.menuCursor - 1]] > this.customPlayer.money - this.pendingCost) {
                	drawLabel(graphics, 16766071, 0, this.getString(340), 30, this.balanceY, 20);
            	} else {
                	if(languageIndex == 0) {
                    	amountText = new StringBuffer().append("$").append(Engine.formatNumber(this.customPlayer.money - this.pendingCost)).toString();
                	} else if(languageIndex != 4 && languageIndex != 5) {
                    	amountText = new StringBuffer().append(Engine.formatNumber(this.customPlayer.money - this.pendingCost)).append("$").toString();
                	} else {
                    	amountText = new StringBuffer().append("$").append(Engine.formatNumber(this.customPlayer.money - this.pendingCost)).toString();
               		}

                	drawLabel(graphics, 16777215, 0, amountText, 30, this.balanceY, 20);
            	}

            	++this.blinkTimer;
            	// Anchor 17 is Graphics.TOP | Graphics.HCENTER. The pages count "1/4" here, "2/4"
            	// and "3/4" in paintAchievements, and "4/4" in paintSummary.
            	drawLabel(graphics, 16777215, 0, "1/4", screenWidth / 2, screenHeight - this.pageNumberMargin, 17);
            	// Back (0x1000000) leaves for the career menu without applying pending steps.
            	if((pressedKeys & 16777216) != 0) {
                	this.state = 0;
                	this.nextState = 18;
                	this.menuCursor = 3;
            	} else if((pressedKeys & 4194304) != 0) {
                	this.state = 0;
                	this.nextState = 18;
                	for(i = 0; i < 4; ++i) {
                    	customPlayer.upgrades[i] += this.pendingUpgrades[i];
                	}

                	customPlayer.applyUpgrades();
                	customPlayer.money -= this.pendingCost;
                	this.menuCursor = 3;
            	} else if((pressedKeys & 1024) != 0) {
                	if(this.menuCursor == 0) {
                    	this.menuCursor = 4;
                	} else {
                    	--this.menuCursor;
                	}
                	this.state = 0;
            	} else if((pressedKeys & 65536) != 0) {
                	if(this.menuCursor == 4) {
                    	this.menuCursor = 0;
                	} else {
                    	++this.menuCursor;
                	}
                	this.state = 0;
            	} else if((pressedKeys & 16384) != 0) {
                	if(this.menuCursor == 0) {
                    	this.nextState = 30;
                    	this.achievementPage = 0;
                    	this.menuCursor = 0;
                	} else if(this.customPlayer.upgrades[this.menuCursor - 1] + this.pendingUpgrades[this.menuCursor - 1] >= 4 || upgradePrices[this.customPlayer.upgrades[this.menuCursor - 1] + this.pendingUpgrades[this.menuCursor - 1]] > this.customPlayer.money - this.pendingCost) {
                    	this.blinkTimer = 0;
                	} else {
                    	// pendingCost holds the total of pending purchases. Money is only debited on
                    	// confirm, so the spendable amount everywhere is money - pendingCost.
                    	this.pendingCost += upgradePrices[this.customPlayer.upgrades[this.menuCursor - 1] + this.pendingUpgrades[this.menuCursor - 1]];
                    	++this.pendingUpgrades[this.menuCursor - 1];
                	}

                	this.state = 0;
            	} else if((pressedKeys & 4096) != 0) {
                	// Left on the header opens the summary page 34; on a skill it takes back one
                	// pending step.
                	if(this.menuCursor == 0) {
                    	this.nextState = 34;
                    	this.state = 0;
                	} else if(this.pendingUpgrades[this.menuCursor - 1] > 0) {
                    	--this.pendingUpgrades[this.menuCursor - 1];
                    	// The count is decremented first, so the refund is the price of the level
                    	// being removed. With upgrades 1 and two pending steps, the sum drops from
                    	// 3 to 2 and upgradePrices[2] is refunded, the same amount the right key charged
                    	// for that step.
                    	this.pendingCost -= upgradePrices[this.customPlayer.upgrades[this.menuCursor - 1] + this.pendingUpgrades[this.menuCursor - 1]];
                	}

                	this.state = 0;
            	}

            	this.state = 0;
        	}

    	} catch (Exception error) {
        	ErrorLogger.log(error, "doProfile");
    	}

	}
    
    // Draws a text line at the bottom that scrolls left and wraps around.
    final void drawScrollingTitle(Graphics graphics, String text, int speed) {
        // Draws a bar strip at the bottom and the text at scrollTextX. scrollTextX moves left by
        // speed each call and, once the text is fully past the left edge, starts again at the
        // right edge; screens set it to two thirds of the width to restart a message.
        graphics.drawRGB(this.bgPixels, 0, screenWidth, 0, screenHeight - scrollLineOffset, screenWidth, glowRows + 1, true);
        drawLabel(graphics, 16777215, 0, text, this.scrollTextX, screenHeight - scrollLineOffset, 20);
        font.measureText(text);
        if(this.scrollTextX < -Sprite.textWidth) {
            this.scrollTextX = screenWidth;
        } else {
            this.scrollTextX -= speed;
        }
    }
    
    /**
     * Achievement pages 2/4 and 3/4 (screen 30): eight titles per page, with unearned ones as
     * locked rows, which drawMenuScreen greys and blinks while markLocked is set.
     */
    final void paintAchievements(Graphics graphics) {
        int i = 0;
        if(state == 1) {
            markLocked = true;
            showPreview = false;
            this.lastCursor = -1;
            this.returnState = 18;
            this.subState = 0;
            // No row is selected at first, so no description scrolls until the cursor moves.
            this.menuCursor =-1;
            this.title = "< " + this.getString(34) + " " + (this.achievementPage + 1) + " >";
            this.labels = new String[8];
            this.menuEnabled = new boolean[8];
            this.menuEnabled2 = new boolean[8];
            this.rowLocked = new boolean[16];


            for(i = 0; i < 8; ++i) {
                // i + achievementPage * 7 + achievementPage equals i + 8 * achievementPage, so page 0 uses entries 0..7
                // and page 1 uses entries 8..15. Titles start at string 157 and descriptions at
                // 173.
                int entry = i + this.achievementPage * 7 + this.achievementPage;
                String label = this.getString(157 + entry);
                this.labels[i] = label;
                this.menuEnabled[i] = true;


                this.rowLocked[i] = !this.customPlayer.achievements[entry];

                if(i > 3) {
                    this.menuEnabled2[i] = true;
                } else {
                    this.menuEnabled2[i] = false;
                }
            }
        }

        this.updateMenu(graphics);
        drawLabel(graphics, 16777215, 0, this.achievementPage == 0 ? "2/4" : "3/4", screenWidth / 2, screenHeight - this.pageNumberMargin, 17);
        if(menuCursor >= 0) {
            if(this.lastCursor != menuCursor) {
                this.scrollTextX = screenWidth - screenWidth / 3;
                this.lastCursor = menuCursor;
            }

            // titleScrollSpeed is passed as the scroll speed in pixels per frame.
            this.drawScrollingTitle(graphics, this.getString(173 + this.menuCursor + this.achievementPage * 7 + this.achievementPage), titleScrollSpeed);
        }

        if((pressedKeys & 4096) != 0) {
            // Left on the first page leaves to state 11, and right on the second page leaves to
            // state 34. Otherwise the key only flips achievementPage between 0 and 1.
            if(this.achievementPage == 0) {
                this.nextState = 11;
                this.returnState = 18;
                this.menuCursor = 0;
            } else {
                --this.achievementPage;
            }

            this.state = 0;
        } else if((pressedKeys & 16384) != 0) {
            if(this.achievementPage == 1) {
                this.nextState = 34;
                this.returnState = 18;
                this.state = 0;
            } else {
                ++this.achievementPage;
            }

            this.state = 0;
        } else if((pressedKeys & 16777216) != 0) {
            this.state = 0;
            this.nextState = 18;
            this.menuCursor = 3;
        } else if((pressedKeys & 4194304) != 0) {
            this.state = 0;
            this.nextState = 18;

            for(i = 0; i < 4; ++i) {
                customPlayer.upgrades[i] += this.pendingUpgrades[i];
            }

            customPlayer.applyUpgrades();
            customPlayer.money -= this.pendingCost;
            this.menuCursor = 3;
        }
    }
    
    /**
     * Statistics page 4/4 (screen 34): nine lines from customPlayer.stats, drawn on the first
     * frame and kept until a key leaves.
     */
    final void paintSummary(Graphics graphics) {
    	int lineY;
    	int labelBase;
    	String suffix;
    	if(state == 1) {
        	graphics.setClip(0, 0, screenWidth, screenHeight);
        	graphics.drawImage(background, 0, 0, 20);
        	drawLabel(graphics, 16777215, 0, new StringBuffer().append("< ").append(getString(341).toUpperCase()).append(" >").toString(), 10, 5, 20);
        	lineY = this.statsTopY;
        	labelBase = 219;

        	for(int y = 0; y < 9; ++y) {
            	if(y == 4) {
                	labelBase = 329;
            	}

            	String line = new StringBuffer().append(this.getString(labelBase + y)).append(" ").append(String.valueOf(this.customPlayer.stats[y])).toString();
            	if(y == 0 || y == 1) {
                suffix = getString(96);
                line = line + " " + suffix;
            }

            if(y == 8) {
                if(languageIndex == 0) {
                    amountText = "$" + Engine.formatNumber(this.customPlayer.stats[y]);
                } else if(languageIndex != 4 && languageIndex != 5) {
                    amountText = Engine.formatNumber(this.customPlayer.stats[y]) + "$";
                } else {
                    amountText = "$" + Engine.formatNumber(this.customPlayer.stats[y]);
                }

                line = this.getString(labelBase + y) + " " + amountText;
            }

            int x = 8;
            // Rows 4..7 are drawn at x = statsIndentX and clipped from 10 pixels left of it.
            if(y > 3 && y < 8) {
                x = this.statsIndentX;
                graphics.setClip(x - 10, 0, screenWidth, screenHeight);
            }

            int indented = 0;

                if(y == 3 && getString(350).length() > 0) {
                    String heading = getString(labelBase + y);
                    indented = 1;
                    font.measureText(heading);
                    graphics.drawRGB(this.bgPixels, screenWidth - Sprite.textWidth - 10 < 0 ? 0 : screenWidth - Sprite.textWidth - 10, screenWidth, x - 5, lineY - 1, Sprite.textWidth + 10, glowRows, true);
                    drawLabel(graphics, 16766071, 0, heading, x, lineY + 1, 20);
                    suffix = this.getString(350);
                    line = suffix + String.valueOf(this.customPlayer.stats[y]);
                    lineY += menuRowHeight;
                }

                font.measureText(line);

                try {
                    // The source offset reads the last textWidth + 9 columns of the bar image,
                    // where alpha falls off toward the right, so the strip fades out just past the
                    // text.
                    graphics.drawRGB(this.bgPixels, screenWidth - Sprite.textWidth - 8, screenWidth, x - 5, lineY - 1, Sprite.textWidth + 9, glowRows, true);
                } catch (Exception ignored) {
                    ;
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                if(indented != 0) {
                    line = "   " + line;
                }

                drawLabel(graphics, 16766071, 0, line, x, lineY, 20);
                lineY += menuRowHeight;
                if(y == 3 || y == 7) {
                    lineY += this.statsGroupGap;
                }
            }

        	font.setPalette(0);
        	this.drawLabel(graphics, 16777215, 0, "4/4", screenWidth / 2, screenHeight - this.pageNumberMargin, 17);
        	this.drawSoftKeys(graphics, null, this.getString(87));
    	}

    	// 20480 is 16384 | 4096. Key 16384 goes to state 11 and key 4096 to state 30. achievementPage is
    	// set to 1 on the way out.
    	if((pressedKeys & 20480) != 0) {
        	this.nextState = (pressedKeys & 16384) != 0 ? 11:30;
        	this.returnState = 18;
        	this.menuCursor = 0;
        	this.achievementPage = 1;
        	this.state = 0;
    	} else if((pressedKeys & 16777216) != 0) {
        	this.state = 0;
        	this.nextState = 18;
        	this.menuCursor = 3;
    	} else if((pressedKeys & 4194304) != 0) {
        	this.state = 0;
        	this.nextState = 18;

        	for(int i = 0; i < 4; ++i) {
            	this.customPlayer.upgrades[i] += this.pendingUpgrades[i];
        	}

        	MenuScreen.customPlayer.applyUpgrades();
        	MenuScreen.customPlayer.money -= this.pendingCost;
        	this.menuCursor = 3;
    	}

	}

    /**
     * Controls screen 12: two pages switched by left or right, with back returning to options.
     */
    final void paintControls(Graphics graphics) {
        if(state == 1) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(this.background, 0, 0, 20);
            smallFont.setPalette(0);
            smallFont.drawText(graphics, this.getString(55), screenWidth / 2, 10, 17);
            int i = 0;
            int lineY = this.contentTop;

            for(i = 0; i < 4; ++i) {
                // Headings 316 + page * 4 + i use the -10404 colour, each followed by text 325 +
                // page * 4 + i; page 0 adds string 324 after its third heading.
                drawLabel(graphics, -10404, 0, this.getString(316 + this.controlsPage * 4 + i), screenWidth / 2, lineY, 17);
                if(this.controlsPage == 0 && i == 2) {
                    lineY += gap;
                    drawLabel(graphics, -10404, 0, this.getString(324), screenWidth / 2, lineY, 17);
                }

                lineY += gap;
                drawLabel(graphics, 16777215, 0, this.getString(325 + this.controlsPage * 4 + i), screenWidth / 2, lineY, 17);
                lineY += gap + 2;
            }

            drawLabel(graphics, 16777215, 0, new StringBuffer().append("<").append(String.valueOf(this.controlsPage + 1)).append("/2>").toString(), screenWidth / 2, screenHeight - 15, 17);
            this.drawSoftKeys(graphics, null, this.getString(87));
        }

        if((pressedKeys & 20480) != 0) {
            // Toggles between the two pages, 0 and 1. Each page reads four heading and text pairs
            // at offset controlsPage * 4.
            this.controlsPage = (byte)(1 - this.controlsPage);
            this.state = 0;
        } else if((pressedKeys & 20971520) != 0) {
            this.state = 0;
            this.nextState = 10;
            // The cursor lands on the row of the controls entry: 6 for the in-game options, 8
            // otherwise.
            this.menuCursor = this.returnState == 14 ? 6:8;
        }

    }
    
    // Replaces the version placeholder in the help text with the MIDlet version.
    public static final void applyVersion() {
        String version;
        String text;
        // The placeholder is "VERSION " followed by five characters, all replaced: with version
        // "1.2.3", "VERSION 0.0.0 x" becomes "VERSION 1.2.3 x". The text needs at least five
        // characters after the marker.
        if((version = GloftPG073D.instance.getAppProperty("MIDlet-Version")) != null && (text = helpText).indexOf("VERSION ") >= 0) {
            int position = text.indexOf("VERSION ");
            text = text.substring(0, position + 8) + version + text.substring(position + 13);
            helpText = text;
        }

    }
    
    final void renderHelp(Graphics graphics) {
        this.updateHelp();
        // updateHelp handles input first. The help is only drawn while state is above 1.
        if(state > 1) {
            this.paintHelp(graphics);
        }

    }

    /**
     * Loads help string 354 + shownHelpPage, fills in the version and wraps it to the screen width
     * minus 8.
     */
    static final void loadHelpText(){
        helpText = getString(shownHelpPage + 354);
        applyVersion();
        helpLineBreaks = font.wrapText(helpText, screenWidth - 8);
    }
 
    /**
     * Draws heading string 352 and the wrapped page text centred on the screen.
     */
    final void paintHelp(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if(this.background == null) {
            this.loadSplashImage();
        }

        graphics.drawImage(this.background, 0, 0, 20);
        smallFont.setPalette(1);
        smallFont.drawText(graphics, getString(352), screenWidth / 2, 8, 1);
        font.setPalette(0);
        font.drawWrappedText(graphics, helpText, helpLineBreaks, screenWidth >> 1, screenHeight / 2, 0, -1, 3);
        drawSoftKeys(graphics, null, getString(87));
    }

    final void updateHelp() {
        if(helpPageCount > 1) {
            // The page text is reloaded only when helpPage differs from the page currently shown,
            // so the wrapping is not recomputed every frame.
            if(shownHelpPage != helpPage) {
                shownHelpPage = helpPage;
                MenuScreen.loadHelpText();
                state = 0;
            }

            // Page label; the result is not used.
            new StringBuffer().append(getString(353)).append(" ").append(shownHelpPage + 1).append(" / ").append(helpPageCount).toString();
        }

        // Back returns to the main menu with the saved cursor and drops the help text and its line
        // breaks.
        if((pressedKeys & 20971520) != 0) {
            this.nextState = 6;
            this.menuCursor = this.defaultOption;
            this.state = 0;
            helpText = null;
            helpLineBreaks = null;
        }

    }

    /**
     * Fills a translucent block: the colour's top byte is the alpha, drawn with alpha processing
     * on, so 0x79000000 is a black veil a little under half opaque. A block larger than scanline
     * is skipped; maxPixels records the largest size asked for.
     */
    static final void drawColorBlock(Graphics graphics, int x, int y, int width, int height, int color) {
        int pixelCount = width * height;
        if(pixelCount > maxPixels) {
            maxPixels = pixelCount;
        }

        if(pixelCount <= scanline.length) {
            int i;
            for(i = 0; i < pixelCount; ++i) {
                scanline[i] = color;
            }

            graphics.drawRGB(scanline, 0, width, x, y, width, height, true);
        }
    }
    
    /**
     * Bottom panel: a fill two thirds of barHeight high (13 for a barHeight of 20), under an
     * outline that sits bevel pixels higher at both ends and slopes down to the fill's top edge at
     * screenWidth / 6 from each side.
     */
    final void drawBottomBar(Graphics graphics, int fillColor, int lineColor, int shadowColor) {
        int height = barHeight * 2 / 3;
        int inset = screenWidth / 6;
        int y = screenHeight - height;
        graphics.setColor(fillColor);
        graphics.fillRect(0, y, screenWidth, height);
        graphics.setColor(lineColor);
        graphics.drawLine(0, y - bevel, inset, y - bevel);
        graphics.drawLine(inset, y - bevel, inset + bevel, y);
        graphics.drawLine(inset + bevel, y, screenWidth - inset - bevel, y);
        graphics.drawLine(screenWidth - inset - bevel, y, screenWidth - inset, y - bevel);
        graphics.drawLine(screenWidth - inset, y - bevel, screenWidth, y - bevel);
        // The same outline is drawn again one pixel lower in the shadow colour.
        ++y;
        graphics.setColor(shadowColor);
        graphics.drawLine(0, y - bevel, inset, y - bevel);
        graphics.drawLine(inset, y - bevel, inset + bevel, y);
        graphics.drawLine(inset + bevel, y, screenWidth - inset - bevel, y);
        graphics.drawLine(screenWidth - inset - bevel, y, screenWidth - inset, y - bevel);
        graphics.drawLine(screenWidth - inset, y - bevel, screenWidth, y - bevel);
        graphics.setColor(fillColor);

        // Moving down one row at a time fills the raised end pieces and their slopes with the fill
        // colour.
        for(int i = 0; i < bevel; ++i) {
            ++y;
            graphics.drawLine(0, y - bevel, inset, y - bevel);
            graphics.drawLine(inset, y - bevel, inset + bevel, y);
            graphics.drawLine(screenWidth - inset - bevel, y, screenWidth - inset, y - bevel);
            graphics.drawLine(screenWidth - inset, y - bevel, screenWidth, y - bevel);
        }

        // Round screens (returnState -1 or 6) show string 88 and lower-cased string 3 as soft
        // keys; other screens only the back label.
        if(this.returnState != -1 && this.returnState != 6) {
            this.drawSoftKeys(graphics, null, this.getString(87));
        } else {
            this.drawSoftKeys(graphics, this.getString(88), this.getString(3).toLowerCase());
        }

    }

    /**
     * Header panel: a fill barHeight high, an outline with a step up at notchX, and headerColor
     * above the outline; the sizes grow with the width class.
     */
    static final void drawTopBar(Graphics graphics, int fillColor, int lineColor, int headerColor) {
        int notchX = 85;
        int height = barHeight;
        int margin = 5;
        int slope = 9;
        if(screenWidth < 176) {
            notchX = 50;
            margin = 3;
            slope = 5;
        } else if(screenWidth > 176) {
            notchX = 90;
            margin = 8;
            slope = 12;
        }

        String caption = getString(50);
        graphics.setColor(fillColor);
        graphics.fillRect(0, 0, screenWidth, height);
        graphics.setColor(lineColor);
        int lineY = height - (margin + 1);

        // Runs once: a line at lineY left of notchX, a slope up by slope pixels, and a line at
        // lineY - slope to the right edge.
        for(int i = 0; i < 1; ++i) {
            graphics.drawLine(0, lineY, notchX, lineY);
            graphics.drawLine(notchX, lineY, notchX + slope, lineY - slope);
            graphics.drawLine(notchX + slope, lineY - slope, screenWidth, lineY - slope);
            --lineY;
        }

        graphics.setColor(headerColor);
        ++lineY;
        graphics.fillRect(0, 0, notchX, lineY);
        graphics.fillRect(notchX, 0, screenWidth, lineY - slope);

        // Fills the slope's triangle one row at a time.
        for(int i = 0; i < slope; ++i) {
            --lineY;
            graphics.drawLine(notchX, lineY, notchX + slope, lineY - slope);
        }

        font.setPalette(0);
        // Caption string 50 near the bottom of the bar at the left margin.
        font.drawText(graphics, caption, margin, barHeight - (margin << 1), 36);
    }

   static boolean optionFlag;
   static boolean statusFlag;
   static boolean busy;
   static int tickCount;
   private int scorecardPage = 0;
   private int[] scrollStarts;
   private int scrollIndex;
   private boolean canScrollUp;
   private static int[] shadeRow;
   static int displayValue;

   /**
    * Scorecard (screen 15): round header, the front or back nine in two blocks, and the bottom
    * panel, redrawn every frame.
    */
   public final void paintScorecard(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(-16777216);
      g.fillRect(0, 0, screenWidth, screenHeight);
      drawTopBar(g, 16023808, 16777215, 1732356);
      // scorecardPage picks the half shown: 0 the front nine, 1 the back.
      frontNine = scorecardPage == 0;
      // drawRoundInfo returns the y of its last line; the hole table starts gapY below it.
      int titleY = drawRoundInfo(g, barHeight, false) + gapY;
      font.setPalette(0);
      font.drawText(g, frontNine ? getString(74) : getString(75), screenWidth >> 1, titleY - rowHeight / 2 + 3, 33);
      // measureText leaves the title's width in Sprite.textWidth, which places the arrow 5 pixels
      // past the title's right edge on the front nine and past its left edge on the back nine.
      font.measureText(frontNine ? getString(74) : getString(75));
      // Arrow pointing to the other half of the card, placed beside the title
      int arrowFrame = frontNine ? 33 : 35;
      // The arrow's frame offsets are subtracted so its first module lands at the computed point,
      // to the right of the title on the front nine and to its left on the back nine.
      spriteSheet.paintFrame(
         g,
         arrowFrame,
         -spriteSheet.frameModules[(spriteSheet.frameModuleStart[arrowFrame] << 2) + 1]
            + (frontNine
               ? Sprite.textWidth / 2 + 5
               : -spriteSheet.widths[spriteSheet.frameModules[spriteSheet.frameModuleStart[arrowFrame] << 2]] - Sprite.textWidth / 2 - 5)
            + screenWidth / 2,
         -spriteSheet.frameModules[(spriteSheet.frameModuleStart[arrowFrame] << 2) + 2]
            - spriteSheet.heights[spriteSheet.frameModules[spriteSheet.frameModuleStart[arrowFrame] << 2]]
            + titleY - rowHeight / 2 + 3,
         0,
         0,
         0
      );
      drawScoreTable(g, titleY, true, frontNine);
      // The second block sits three and a half rows lower: holes 6 to 9 (or 15 to 18) and the
      // total column.
      drawScoreTable(g, titleY + (3 * (rowHeight + 2) + rowHeight / 2), false, frontNine);
      drawBottomBar(g, 1732356, 4034652, 11457539);
      // Confirm on a round's scorecard marks the hole as confirmed and moves on to advanceHole
      // (screen 25); on a scorecard opened from a menu it does nothing.
      if ((pressedKeys & 2105344) != 0) {
         if (returnState == -1 || returnState == 6) {
            stopAllMusic();
            nextState = 25;
            // The shift binds after the addition, so hole index 4 sets bit 5, the one-based hole
            // number.
            completedMask |= 1 << currentHole + 1;
            state = 0;
         }
      } else if ((pressedKeys & 20971520) != 0) {
         stopAllMusic();
         state = 0;
         menuCursor = 0;
         if (returnState == -1 || returnState == 6) {
            nextState = 6;
         } else {
            nextState = returnState;
         }
      } else if (frontNine && (pressedKeys & 81920) != 0) {
         scorecardPage = 1;
         state = 1;
      } else if (!frontNine && (pressedKeys & 5120) != 0) {
         scorecardPage = 0;
         state = 1;
      }
   }

   /**
    * Draws the round header and returns the y of its last line: course name, the players or
    * hintText, hole number, par, scoring label 258 - scoringMode, and the lead player's money.
    */
   static final int drawRoundInfo(Graphics g, int y, boolean singleLabel) {
      g.setColor(1732356);
      g.drawLine(5, y, screenWidth - 5, y);
      int lineY = y + headerLineGap * 2;
      // Hole indices 0 to 17 belong to course string 99, later ones to 100.
      String title = getString(currentHole < 18 ? 99 : 100);
      font.setPalette(0);
      font.drawText(g, title, 5, lineY, 20);
      lineY += headerLineGap + Sprite.lineHeight;
      String label = hintText;
      if (iconIndex != expectedValue) {
         if (singleLabel) {
            label = players[0].getName();
         } else {
            label = players[0].getName() + " " + getString(19) + " " + players[1].getName();
         }
      }

      titleFont.setPalette(0);
      titleFont.drawText(g, label, 5, lineY, 20);
      lineY += headerLineGap + Sprite.lineHeight;
      g.setColor(1732356);
      g.drawLine(5, lineY, screenWidth - 5 + 1, lineY);
      lineY += headerLineGap;
      g.setColor(backgroundColor);
      // currentHole % 18 + 1 is the number within the course, so index 20 shows 3.
      titleFont.drawText(g, getString(45) + " " + (currentHole % 18 + 1), 5, lineY, 20);
      titleFont.drawText(g, getString(151) + " " + activeScene.par, screenWidth * 2 / 5, lineY, 17);
      titleFont.drawText(g, getString(258 - scoringMode), screenWidth - 5, lineY, 24);
      lineY += 2 * headerLineGap + Sprite.lineHeight;
      if (languageIndex == 0) {
         amountText = "$" + Engine.formatNumber(players[0].money);
      } else if (languageIndex == 4 || languageIndex == 5) {
         amountText = "$" + Engine.formatNumber(players[0].money);
      } else {
         amountText = Engine.formatNumber(players[0].money) + "$";
      }

      titleFont.drawText(g, amountText, 5, lineY, 20);
      return lineY;
   }

   /**
    * Draws one table row: a label cell from left + 1 to firstCellX, then cells - 1 data cells of
    * equal width, the last stretched to the screen edge. Returns the data cell width, e.g. (240 -
    * 50) / 5 = 38 for a 240-wide screen with firstCellX 50 and 6 cells.
    */
   static final int drawScoreRow(
      Graphics g, int left, int top, int right, int height, int firstCellX, int cells, int labelColor, int cellColor, int firstHole,
      boolean highlight, int greyRow
   ) {
      g.setColor(labelColor);
      g.fillRect(left + 1, top, firstCellX - 1, height);
      g.setColor(0);
      g.drawLine(firstCellX - 1, top, firstCellX - 1, top + (height + 1));
      int cellWidth = (right - firstCellX) / (cells - 1);

      for(int cell = 0; cell < cells - 1; ++cell) {
         g.setColor(cellColor);
         // The fifth data cell of a second block is the total column; it stays grey until some
         // hole of that nine is confirmed. For firstHole 6 the mask keeps bits 1 to 9, for 15 bits
         // 10 to 18.
         if (cell == cells - 2 && (firstHole == 6 || firstHole == 15)) {
            if ((completedMask & (1 << firstHole + 3 + 1) - 1 & ~((1 << firstHole - 5) - 1)) == 0) {
               g.setColor(6052956);
            }
         } else if (firstHole + cell == currentHole % 18 + 1) {
            if (highlight) {
               g.setColor(12867074);
            } else {
               g.setColor(16023808);
            }
         } else if ((completedMask & 1 << firstHole + cell) == 0) {
            g.setColor(6052956);
         }

         int width = cellWidth - 1;
         if (cell == cells - 2) {
            width = screenWidth - (firstCellX + cell * cellWidth) - 1;
         }

         // A greyRow of 0 or more greys the cell whatever the rules above chose.
         if (greyRow >= 0) {
            g.setColor(6052956);
         }

         g.fillRect(firstCellX + cell * cellWidth, top, width, height);
      }

      return cellWidth;
   }

   /**
    * Draws one block of a nine: five hole columns in the first block, four plus a total column in
    * the second. Rows are the hole numbers and then the two players.
    */
   public static final void drawScoreTable(Graphics g, int y, boolean firstBlock, boolean front) {
      // holeOffset + blockOffset + 1 is the first hole shown: 1, 6, 10 or 15.
      int holeOffset = front ? 0 : 9;
      int blockOffset = firstBlock ? 0 : 5;
      int columns = firstBlock ? 5 : 4;
      int cellWidth = 0;

      for(int row = 0; row < 3; ++row) {
         cellWidth = drawScoreRow(g, 0, y + row * (rowHeight + 2), screenWidth, rowHeight + 1, screenWidth / 6 + drawX, 6, 87296, 1732356, holeOffset + blockOffset + 1, row == 0, -1);
      }

      titleFont.setPalette(0);
      int labelId = 45;

      for(int row = 0; row < 3; ++row) {
         if (row == 1) {
            labelId = 67;
         }

         if (row == 2) {
            labelId = 68;
         }

         titleFont.drawText(g, getString(labelId), screenWidth / 12 + 2 * drawX / 5, y + row * (rowHeight + 2) + rowHeight / 2, 3);
      }

      int headerY = y + rowHeight / 2;

      for(int column = 0; column < columns; ++column) {
         int x = screenWidth / 6 + (column + 1) * drawX / 5 + column * cellWidth + cellWidth / 2;
         String number = "" + (column + 1 + holeOffset + blockOffset);
         titleFont.drawText(g, number, x, headerY, 3);
      }

      // gameMode 1 plays hole indices 18 to 35, so its scores start at index 18.
      int start = gameMode == 1 ? 18 : 0;

      for(int hole = start; hole < start + 18; ++hole) {
         firstPlayerScores[hole - start] = (byte)players[0].holeScores[hole];
         secondPlayerScores[hole - start] = (byte)players[1].holeScores[hole];
      }

      for(int player = 0; player < 2; ++player) {
         byte[] scores = player == 0 ? firstPlayerScores : secondPlayerScores;
         int rowY = y + (1 + player) * (rowHeight + 2) + rowHeight / 2;
         int column = 0;

         for(int index = holeOffset + blockOffset; column < columns; ++column) {
            byte score;
            // NOT_PLAYED marks a hole without a score
            if ((score = scores[index]) != MenuItem.NOT_PLAYED) {
               String text = "" + score;
               if (menuSelection == 0) {
                  if (score == 0) {
                     text = "-";
                  }
               } else if (score > 0) {
                  text = '+' + text;
               }

               int x = screenWidth / 6 + (column + 1) * drawX / 5 + column * cellWidth + cellWidth / 2;
               g.setColor(backgroundColor);
               titleFont.drawText(g, text, x, rowY, 3);
            }

            ++index;
         }

         // Only the second block shows totals, taken over all 18 holes of the course.
         if (!firstBlock) {
            int total = 0;

            for(int hole = 0; hole < 18; ++hole) {
               // With scoringMode 1 the total is the plain sum of scored holes, skipping the 127
               // marker.
               if (scoringMode == 1) {
                  byte score;
                  if ((score = scores[hole]) != MenuItem.NOT_PLAYED) {
                     total += score;
                  }
               } else if (firstPlayerScores[hole] != MenuItem.NOT_PLAYED
                  && (player == 0 && firstPlayerScores[hole] <= secondPlayerScores[hole] || player == 1 && firstPlayerScores[hole] >= secondPlayerScores[hole])) {
                  ++total;
               }
            }

            int totalX = drawX + 5 * cellWidth + cellWidth / 2;
            String totalText = "" + total;
            // Player 2's total is hidden in solo rounds (actionType 0).
            if (actionType != 0 || player == 0) {
               titleFont.drawText(g, totalText, totalX, rowY, 3);
            }
         }
      }

      if (!firstBlock) {
         int totalX = drawX + 5 * cellWidth + cellWidth / 2;
         titleFont.drawText(g, getString(76), totalX, y + rowHeight / 2, 3);
      }

   }

   /**
    * Tournament leaderboard (actionType 4): the player and five computer entries ranked by score
    * relative to par, with holes played and total strokes.
    */
   public final void drawTotals(Graphics g) {
      if (cupRadius != 0) {
         g.setColor(-16777216);
         g.fillRect(0, 0, screenWidth, screenHeight);
         drawTopBar(g, 16023808, 16777215, 1732356);
         int top = drawRoundInfo(g, barHeight, true) + (headerLineGap + Sprite.lineHeight);
         String[] names = new String[6];
         // per entry: strokes relative to par, holes played, total strokes
         int[][] stats = new int[6][3];

         for(int entry = 0; entry <= 5; ++entry) {
            names[entry] = "";
            int strokes = 0;
            stats[entry][0] = 0;
            stats[entry][1] = 1;
            stats[entry][2] = 0;
            if (entry == 0) {
               names[entry] = players[0].getName();
               int start = gameMode == 1 ? 18 : 0;

               for(int hole = start; hole < start + 18; ++hole) {
                  firstPlayerScores[hole - start] = (byte)players[0].holeScores[hole];
               }

               for(int hole = 0; hole < currentHole % 18; ++hole) {
                  if (firstPlayerScores[hole] != MenuItem.NOT_PLAYED) {
                     // Adding holePars[hole] to the relative score gives the hole's strokes,
                     // so 4 and -1 give 3.
                     strokes += holePars[hole] + firstPlayerScores[hole];
                     stats[entry][0] += firstPlayerScores[hole];
                  }
               }

               if (players[0].holeScored) {
                  strokes += holePars[currentHole] + players[0].holeScores[currentHole];
                  stats[entry][0] += players[0].holeScores[currentHole];
               }

               // Holes counted are those before the current one, plus the current one with
               // holeScored. Index 4 gives 4, or 5 with holeScored.
               stats[entry][1] = currentHole % 18 - (players[0].holeScored ? 0 : 1) + 1;
            } else {
               names[entry] = getString(231 + entry - 1);

               // Computer entry n sums its hazardMap row up to hole charges[n - 1]; -1 sums
               // nothing.
               for(int hole = 0; hole <= charges[entry - 1]; ++hole) {
                  strokes += hazardMap[entry - 1][hole] + holePars[hole];
                  stats[entry][0] += hazardMap[entry - 1][hole];
               }

               // With charges at -1 this gives -1 % 18 + 1 = 0 holes.
               stats[entry][1] = charges[entry - 1] % 18 + 1;
            }

            stats[entry][2] += strokes;
         }

         int cellWidth = 0;

         for(int row = 0; row < 7; ++row) {
            if (row > 0 && highlightFlags[row - 1] == 0) {
               // greyRow is the row index, never negative here, so every data cell is grey;
               // highlightFlags only switch the label cell's colour.
               cellWidth = drawScoreRow(g, 0, top + row * (rowHeight + 2), screenWidth, rowHeight + 1, screenWidth / 3, 4, 12867074, 16023808, 0, false, row);
            } else {
               cellWidth = drawScoreRow(g, 0, top + row * (rowHeight + 2), screenWidth, rowHeight + 1, screenWidth / 3, 4, 87296, 1732356, 0, false, row);
            }
         }

         titleFont.setPalette(0);
         int rowY = top + (rowHeight + 2 >> 1);
         titleFont.drawText(g, getString(363), screenWidth / 6, rowY, 3);
         titleFont.drawText(g, getString(151), screenWidth / 3 + cellWidth / 2, rowY, 3);
         titleFont.drawText(g, getString(66), screenWidth / 3 + cellWidth + cellWidth / 2, rowY, 3);
         titleFont.drawText(g, getString(76), screenWidth / 3 + 2 * cellWidth + cellWidth / 2, rowY, 3);

         // Print entries sorted by score, lowest first
         for(int rank = 0; rank <= 5; ++rank) {
            int best = 0;

            // Picks the lowest relative score of all six, the earlier entry on a tie, then sets it
            // to 10000 so later passes skip it.
            for(int entry = 1; entry <= 5; ++entry) {
               if (stats[entry][0] < stats[best][0]) {
                  best = entry;
               }
            }

            rowY += rowHeight + 2;
            titleFont.drawText(g, names[best], screenWidth / 6, rowY, 3);
            titleFont.drawText(g, String.valueOf(stats[best][0]), screenWidth / 3 + cellWidth / 2, rowY, 3);
            titleFont.drawText(g, String.valueOf(stats[best][1]), screenWidth / 3 + cellWidth + cellWidth / 2, rowY, 3);
            titleFont.drawText(g, String.valueOf(stats[best][2]), screenWidth / 3 + 2 * cellWidth + cellWidth / 2, rowY, 3);
            stats[best][0] = 10000;
         }

         drawBottomBar(g, 1732356, 4034652, 11457539);
         // Confirm during a round goes to the next hole, or to the career menu after the 18th hole
         // of a course.
         if (returnState == -1 && (pressedKeys & 2105344) != 0) {
            playSound(8, 1, 100, 1);
            state = 0;
            if (currentHole % 18 != 17) {
               nextState = 25;
            } else {
               nextState = 18;
               menuCursor = 2;
            }

         } else {
            if ((pressedKeys & 20971520) != 0) {
               stopAllMusic();
               state = 0;
               if (returnState != -1) {
                  nextState = returnState;
               } else {
                  nextState = 6;
               }
            }

         }
      }
   }

   /**
    * Hole selection (screen 16): name, distance, best result and a scrollable description of
    * currentHole. State 1 prepares, state 2 draws the page once, and later frames only move the
    * bottom scroller; keys set state 1 to redraw or 0 to start over.
    */
   final void drawHoleSelection(Graphics g) {
      int end = 0;
      if (state == 1) {
         scrollStarts = new int[30];
         scrollStarts[0] = 0;
         scrollIndex = 0;
         // 0x8F000000 in every slot: one row of translucent black, drawn once per text line below.
         shadeRow = new int[screenWidth - leftMargin];

         for(int i = 0; i < screenWidth - leftMargin; ++i) {
            shadeRow[i] = -1895825408;
         }
      } else if (state == 2) {
         g.setClip(0, 0, screenWidth, screenHeight);
         if (background == null) {
            loadSplashImage();
         }

         g.drawImage(background, 0, 0, 20);
         smallFont.setPalette(0);
         smallFont.drawText(g, getString(currentHole < 18 ? 91 : 100), screenWidth / 2, holeTitleY, 17);
         drawLabel(g, 16777215, 0, "< " + getString(45).toLowerCase() + " " + (currentHole + 1) + " >", screenWidth / 2, holeLabelY, 17);
         drawLabel(
            g,
            16777215,
            0,
            getString(268 + teeSet) + " " + String.valueOf(holeDistances[teeSet][currentHole]) + " " + getString(96),
            screenWidth / 2,
            screenHeight - scrollLineOffset - glowRows,
            17
         );
         // Results of 8 or more are not shown. A result of 0 shows 1 - holePars[currentHole],
         // e.g. -2 for 3. Others show result - 4, e.g. -1 for 3.
         if (customPlayer != null && customPlayer.holeResults[currentHole] < 8) {
            int value;
            if (customPlayer.holeResults[currentHole] == 0) {
               value = 1 - holePars[currentHole];
            } else {
               value = customPlayer.holeResults[currentHole] - 1 - 3;
            }

            drawLabel(g, 16777215, 0, getString(338) + " " + value, screenWidth / 2, screenHeight - scrollLineOffset - (glowRows << 1), 17);
         }

         scrollTextX = screenWidth - screenWidth / 3;
         int line = 0;

         try {
            for(; line < holeTextHeight; ++line) {
               g.drawRGB(shadeRow, 0, 0, leftMargin / 2, holeTextTop + line, screenWidth - leftMargin, 1, true);
            }

            // scrollStarts[scrollIndex] is the character offset of the first visible line. When
            // the second line is reached its offset is stored as the next start, so each scroll
            // step moves by one line.
            int consumed = scrollStarts[scrollIndex];
            int row = 0;
            canScrollUp = false;
            canScrollDown = false;
            // Holes 0 to 17 read strings from 271 on, holes 18 to 35 from 365 on.
            String text = getString(currentHole < 18 ? 271 + currentHole : 365 + currentHole - 18);
            int offset = 0;
            boolean finished;

            // Word-wrap the hole description, starting at the current scroll position
            do {
               finished = false;
               offset += consumed;
               if (row == 1) {
                  scrollStarts[scrollIndex + 1] = offset;
               }

               String rest = text.substring(offset);
               int x = 10;
               boolean lineFull = false;
               consumed = 0;

               do {
                  int space;
                  // Finds the end of the next word: the next space after consumed, skipping a
                  // leading space; with no space left the rest of the text is the last word.
                  if ((space = rest.charAt(consumed) == ' ' ? rest.indexOf(32, consumed + 1) : rest.indexOf(32, consumed)) == -1) {
                     font.measureText(rest);
                     if (Sprite.textWidth <= maxWidth) {
                        end = rest.length();
                        lineFull = true;
                        finished = true;
                     } else {
                        lineFull = true;
                     }
                  } else {
                     font.measureText(rest.substring(0, space - 1));
                     if (leftMargin + Sprite.textWidth <= maxWidth) {
                        end = space;
                     } else {
                        lineFull = true;
                     }
                  }

                  // Every fit test reads Sprite.textWidth straight after measureText, which leaves
                  // the measured width there.
                  font.measureText(rest);
                  // The word is drawn at x, which then advances by its width plus a space; rows
                  // are 13 pixels apart.
                  if (!lineFull || Sprite.textWidth <= maxWidth) {
                     String word = rest.substring(consumed, end);
                     drawLabel(g, 16777215, 0, word, x, holeTextTop + 4 + row * 13, 20);
                     font.measureText(word + " ");
                     x += Sprite.textWidth;
                  }

                  if (!finished) {
                     consumed = rest.charAt(end) == ' ' ? end + 1 : end;
                  }
               } while(!lineFull);

               if (!finished) {
                  ++row;
               }
            } while(row < holeTextRows && !finished);

            // Up arrow when the text can scroll back
            if (scrollStarts[scrollIndex] > 0) {
               g.setColor(16711680);
               canScrollUp = true;
               g.drawLine(screenWidth / 2 - 1, holeTextTop - 5, screenWidth / 2 + 1, holeTextTop - 5);
               g.drawLine(screenWidth / 2 - 2, holeTextTop - 4, screenWidth / 2 + 2, holeTextTop - 4);
               g.drawLine(screenWidth / 2 - 3, holeTextTop - 3, screenWidth / 2 + 3, holeTextTop - 3);
               g.setColor(0);
               g.drawLine(screenWidth / 2 - 4, holeTextTop - 2, screenWidth / 2 + 4, holeTextTop - 2);
               g.drawLine(screenWidth / 2 - 4, holeTextTop - 3, screenWidth / 2, holeTextTop - 6);
               g.drawLine(screenWidth / 2 + 4, holeTextTop - 3, screenWidth / 2, holeTextTop - 6);
            }

            // Down arrow when more text follows
            if (row >= holeTextRows) {
               g.setColor(16711680);
               canScrollDown = true;
               g.drawLine(
                  screenWidth / 2 - 1, holeTextTop + holeTextHeight + 5, screenWidth / 2 + 1, holeTextTop + holeTextHeight + 5
               );
               g.drawLine(
                  screenWidth / 2 - 2, holeTextTop + holeTextHeight + 4, screenWidth / 2 + 2, holeTextTop + holeTextHeight + 4
               );
               g.drawLine(
                  screenWidth / 2 - 3, holeTextTop + holeTextHeight + 3, screenWidth / 2 + 3, holeTextTop + holeTextHeight + 3
               );
               g.setColor(0);
               g.drawLine(
                  screenWidth / 2 - 4, holeTextTop + holeTextHeight + 2, screenWidth / 2 + 4, holeTextTop + holeTextHeight + 2
               );
               g.drawLine(
                  screenWidth / 2 - 4, holeTextTop + holeTextHeight + 3, screenWidth / 2, holeTextTop + holeTextHeight + 6
               );
               g.drawLine(
                  screenWidth / 2 + 4, holeTextTop + holeTextHeight + 3, screenWidth / 2, holeTextTop + holeTextHeight + 6
               );
            }
         } catch (Exception ex) {
            ErrorLogger.log(ex, "doSelectHole");
         }
      }

      // On later frames only the scroller's strip is repainted with the background and redrawn.
      if (state >= 2) {
         g.setClip(0, screenHeight - scrollLineOffset, screenWidth, menuRowHeight);
         g.drawImage(background, 0, 0, 20);
         drawScrollingTitle(g, getString(94), titleScrollSpeed);
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      drawSoftKeys(g, getString(89), getString(87));
      // Scrolling sets state 1, so the next frame redraws the page without the state 1 setup that
      // would reset scrollStarts.
      if ((pressedKeys & 1024) != 0 && canScrollUp) {
         state = 1;
         --scrollIndex;
         return;
      }

      if ((pressedKeys & 65536) != 0 && canScrollDown) {
         ++scrollIndex;
         state = 1;
         return;
      }

      // Left and right step through the tee set's holes and wrap: left from 0 gives (36 + -1) % 36
      // = 35.
      if ((pressedKeys & 4096) != 0) {
         currentHole = (holeCounts[teeSet] + (currentHole - 1)) % holeCounts[teeSet];
         state = 0;
         return;
      }

      if ((pressedKeys & 16384) != 0) {
         currentHole = (currentHole + 1) % holeCounts[teeSet];
         state = 0;
         return;
      }

      // Confirm starts the round at this hole through screen 23.
      if ((pressedKeys & 2105344) != 0) {
         playSound(8, 1, 100, 1);
         nextState = 23;
         selectedHole = currentHole;
         state = 0;
         // The transition starts only when not busy, but resetHoleScores runs either way.
         if (!busy) {
            showAttractScreen();
         }

         resetHoleScores();
         return;
      }

      // Back goes to the career menu in career play (actionType 3), otherwise to game setup 29.
      if ((pressedKeys & 20971520) != 0) {
         state = 0;
         if (actionType == 3) {
            nextState = 18;
            menuCursor = 0;
            return;
         }

         nextState = 29;
         return;
      }

      // Star cycles the tee set 0 to 2, which changes the distance shown.
      if ((pressedKeys & 262144) != 0) {
         teeSet = (teeSet + 1) % 3;
         state = 1;
      }
   }

	long frameDeltaNanos;
	static int counter;
	static int frame;
	String updateUrl = null;
	static int highScoreIndex;
	String infoLine1;
	String infoLine2;
	String infoLine3;
	int backScreen;
	int confirmScreen;
	static int difficultyIndex;
	static int offsetCount;
	static boolean openUpdateUrl;

	/**
	 * Career menu (screen 18): one hole, a match, a tournament, or the profile pages.
	 */
	final void drawCareerMenu(Graphics graphics) {
		if(state == 1) {
			markLocked = false;
			showPreview = true;
			returnState = 6;
			subState = 0;
			title = getString(28);
			labels = new String[4];
			menuEnabled = new boolean[4];
			labels[1] = getString(29);
			menuEnabled[1] = true;
			labels[0] = getString(30);
			menuEnabled[0] = true;
			labels[2] = getString(31);
			menuEnabled[2] = true;
			labels[3] = getString(32);
			menuEnabled[3] = true;
		}
		updateMenu(graphics);
		// When updateMenu's back key has just chosen the main menu, level textures and the preview
		// model are freed.
		if(nextState == 6) {
			clearLevelCache();
			previewGolfer.unload();
			System.gc();
		}
		drawSoftKeys(graphics, getString(89), null);
		if((pressedKeys & 0x200000 | pressedKeys & 0x2000) != 0) {
			playSound(8, 1, 100, 1);
			// The player slot is set before the menu row is checked, so every choice starts from
			// customPlayer.
			players[0] = customPlayer;
			switch(menuCursor) {
				// Row 3 opens the profile with no pending upgrades.
				case 3:
					state = 0;
					returnState = 18;
					menuCursor = 0;
					pendingUpgrades[0] = 0;
					pendingUpgrades[1] = 0;
					pendingUpgrades[2] = 0;
					pendingUpgrades[3] = 0;
					pendingCost = 0;
					nextState = 11;
					break;

				case 0:
					// Row 0: one career hole, chosen in hole selection 16.
					actionType = 3;
					gameMode = 2;
					state = 0;
					nextState = 16;
					break;

				case 1:
					// Row 1: a match against an opponent chosen in drawCustomize, falling back to
					// opponent 0 when the current one is locked.
					actionType = 1;
					state = 0;
					menuCursor = 1;
					nextState = 28;
					gameMode = 0;
					if(opponentLocked[opponentIndex]) {
						opponentIndex = 0;
					}
					break;

				case 2:
					// Row 2: a tournament (actionType 4) through drawTournaments.
					actionType = 4;
					state = 0;
					nextState = 21;
					menuCursor = 0;
					break;
			}
		}
	}

	/**
	 * Tournament screen (21): row 0 picks the course, rows 1 to 3 the tournaments, which may be
	 * locked. Drawn at state 1 and redrawn by setting state to 0.
	 */
	final void drawTournaments(Graphics graphics) {
		if(state == 1) {
			rowLocked = new boolean[4];
			// Row 0 counts as locked, so confirm never starts from the course row.
			rowLocked[0] = true;
			int y = 0;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(background, 0, 0, 20);
			drawLabel(graphics, 0xffffff, 0, getString(40), 10, y + 5, 20);
			y = 30;

			// Highlight color for the game mode row
			int color = 0;
			if(0 == menuCursor) {
				color = 15173139;
			}
			else {
				color = 0xffffff;
			}
			graphics.drawRGB(bgPixels, 20, screenWidth, 0, y, screenWidth - 20, glowRows, true);

			if(gameMode != 0 && gameMode != 1) {
				gameMode = 0;
			}
			if(gameMode == 0) {
				drawLabel(graphics, color, 0, "<" + getString(99) + ">", 15, y, 20);
			}
			else {
				if(gameMode == 1) {
					drawLabel(graphics, color, 0, "<" + getString(100) + ">", 15, y, 20);
				}
			}
			if(menuCursor == 0) {
				spriteSheet.paintFrame(graphics, 41, 3, y + 2, 0, 0, 0);
			}
			y += menuRowHeight;

			// Option rows with selection arrow; flagged entries use a dimmed color
			for(int i = 1; i < 4; i++) {
				// Row i reads tournamentLocked[i - 1]. A flagged row is dimmed, cannot be confirmed
				// and shows a hint line.
				rowLocked[i] = tournamentLocked[0 + i - 1];
				color = i != menuCursor? 0xffffff : 15173139;
				if(rowLocked[i]) {
					color = 12171705;
				}
				graphics.drawRGB(bgPixels, 20, screenWidth, 0, y, screenWidth - 20, glowRows, true);
				drawLabel(graphics, color, 0, getString(41 + i - 1), 15, y, 20);
				if(menuCursor == i) {
					spriteSheet.paintFrame(graphics, 41, 3, y + 2, 0, 0, 0);
				}
				y += menuRowHeight + 2;
			}
			scrollTextX = screenWidth - screenWidth / 3;
		}

		if((pressedKeys & 0x400) != 0) {
			// Up and down wrap over the four rows: (0 + 3) % 4 = 3.
			menuCursor = (menuCursor + 3) % 4;
			state = 0;
		}
		else {
			if((pressedKeys & 0x10000) != 0) {
				menuCursor = (menuCursor + 1) % 4;
				state = 0;
			}
			else {
				if(((pressedKeys & 0x1000) != 0 || (pressedKeys & 0x4000) != 0) && menuCursor == 0) {
					gameMode = (gameMode + 1) % 2;
					state = 0;
					// Mode 0 starts at hole 0 and mode 1 at hole 18. When levelSelectEnabled is set,
					// selectedHole becomes the start hole plus 1.
					currentHole = gameMode * 18;
					if(levelSelectEnabled) {
						if(gameMode == 0) {
							selectedHole = 1;
						}
						else {
							if(gameMode == 1) {
								selectedHole = 19;
							}
						}
					}
				}
			}
		}
		// Hint line at the bottom for a flagged entry
		if(rowLocked[menuCursor] && menuCursor != 0) {
			// The hint names the tournament one row above the locked one, string 41 + menuCursor -
			// 2.
			final String hint = getString(80) + " " + getString(41 + menuCursor - 2) + " " + getString(81);
			graphics.setClip(0, screenHeight - scrollLineOffset, screenWidth, menuRowHeight);
			graphics.drawImage(background, 0, 0, 20);
			drawScrollingTitle(graphics, hint, titleScrollSpeed);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// No confirm soft key on a flagged entry
		if(rowLocked[menuCursor]) {
			drawSoftKeys(graphics, null, getString(87));
		}
		else {
			drawSoftKeys(graphics, getString(89), getString(87));
		}

		// Back key
		if((pressedKeys & 0x1400000) != 0) {
			state = 0;
			nextState = 18;
			markLocked = false;
			menuCursor = 2;
			return;
		}
		if((pressedKeys & 0x2000 | pressedKeys & 0x200000) != 0 && !rowLocked[menuCursor]) {
			playSound(8, 1, 100, 1);
			// Rows 1 to 3 give tee set and difficulty 0 to 2; generateGrid later uses the
			// difficulty for the computer entries.
			teeSet = difficultyIndex = menuCursor - 1;
			currentHole = gameMode == 0? 0 : 18;
			scoringMode = 1;
			resetHoleScores();
			nextState = 23;
			state = 0;
			markLocked = false;
			// The attract overlay starts only when no round setup is in progress.
			if(busy) {
				return;
			}
			showAttractScreen();
		}
	}

	/**
	 * Match setup (screen 28): course, scoring and opponent, reached from the career menu.
	 */
	final void drawCustomize(Graphics graphics) {
		if(state == 1) {
			showPreview = true;
			markLocked = true;
			subState = 0;
			title = getString(11);
			labels = new String[6];
			menuEnabled = new boolean[6];
			rowLocked = new boolean[6];
			labels[0] = getString(12);
			menuEnabled[0] = false;
			rowLocked[0] = false;
			labels[1] = "< " + getString(99 + gameMode) + " >";
			menuEnabled[1] = true;
			rowLocked[1] = false;
			labels[2] = getString(13);
			menuEnabled[2] = false;
			rowLocked[2] = false;
			labels[3] = "< " + getString(97 + scoringMode) + " >";
			if(gameMode == 2) {
				menuEnabled[3] = false;
			}
			else {
				menuEnabled[3] = true;
			}
			rowLocked[3] = false;
			labels[4] = getString(19);
			menuEnabled[4] = false;
			rowLocked[4] = false;
			labels[5] = "< " + getString(239 + opponentIndex) + " >";
			menuEnabled[5] = true;
			// A flagged opponent entry blocks the confirm key below. Confirming then only clears
			// blinkTimer.
			rowLocked[5] = opponentLocked[opponentIndex];
		}
		updateMenu(graphics);
		drawSoftKeys(graphics, getString(89), getString(87));
		if((pressedKeys & 0x4000) != 0) {
			switch(menuCursor) {
				case 1:
					if(gameMode < 1) {
						gameMode++;
					}
					else {
						gameMode = 0;
					}
					break;

				case 3:
					if(scoringMode < 1) {
						scoringMode++;
					}
					else {
						scoringMode = 0;
					}
					break;

				case 5:
					// The opponent index wraps over 0..4, and gameMode and scoringMode wrap over
					// 0..1 on this screen.
					if(opponentIndex < 4) {
						opponentIndex++;
					}
					else {
						opponentIndex = 0;
					}
					break;
			}
			state = 0;
			return;
		}
		if((pressedKeys & 0x1000) != 0) {
			switch(menuCursor) {
				case 1:
					if(gameMode > 0) {
						gameMode--;
					}
					else {
						gameMode = 1;
					}
					break;

				case 3:
					if(scoringMode > 0) {
						scoringMode--;
					}
					else {
						scoringMode = 1;
					}
					break;

				case 5:
					if(opponentIndex > 0) {
						opponentIndex--;
					}
					else {
						opponentIndex = 4;
					}
					break;
			}
			state = 0;
			return;
		}
		if((pressedKeys & 0x2000 | pressedKeys & 0x200000) != 0) {
			if(!rowLocked[5]) {
				nextState = 23;
				state = 0;
				// The opponent's tier from difficultyTiers picks the tee set.
				teeSet = difficultyTiers[opponentIndex];
				if(!busy) {
					showAttractScreen();
				}
				resetHoleScores();
				return;
			}
			else {
				blinkTimer = 0;
			}
		}
		else {
			// Back returns to the career menu with the match row selected.
			if((pressedKeys & 0x1400000) != 0) {
				state = 0;
				nextState = 18;
				markLocked = false;
				menuCursor = 1;
			}
		}
	}

	/**
	 * Game setup (screen 29): course, scoring, tee set, lead golfer, player mode and opponent.
	 */
	final void drawGameSetup(Graphics graphics) {
		// State 0 resets playersOption and gameMode to their defaults before the menu is built on
		// state 1.
		if(state == 0) {
			playersOption = 2;
			gameMode = 0;
		}
		else {
			if(state == 1) {
				showPreview = false;
				markLocked = true;
				subState = 0;
				title = getString(11);
				labels = new String[10];
				menuEnabled = new boolean[10];
				rowLocked = new boolean[10];
				labels[0] = getString(12);
				menuEnabled[0] = false;
				rowLocked[0] = false;
				labels[1] = "< " + getString(99 + gameMode) + " >";
				menuEnabled[1] = true;
				rowLocked[1] = false;
				labels[2] = getString(13);
				menuEnabled[2] = false;
				rowLocked[2] = false;
				labels[3] = "< " + getString(97 + scoringMode) + " >";
				menuEnabled[3] = true;
				rowLocked[3] = false;
				labels[4] = getString(342);
				menuEnabled[4] = false;
				rowLocked[4] = false;
				labels[5] = "< " + getString(268 + teeSet) + " >";
				menuEnabled[5] = true;
				rowLocked[5] = false;
				labels[6] = getString(14) + " 1";
				menuEnabled[6] = false;
				rowLocked[6] = false;
				labels[7] = "< ";
				// Difficulty 5 means the custom player in customPlayer. Without that player it falls
				// back to 0, before getName would be called on null.
				if(customPlayer == null && 5 == golferChoice) {
					golferChoice = 0;
				}
				if(5 == golferChoice) {
					labels[7] += customPlayer.getName();
					rowLocked[7] = false;
				}
				else {
					rowLocked[7] = opponentLocked[golferChoice];
					labels[7] += getString(239 + golferChoice);
				}
				labels[7] += " >";
				menuEnabled[7] = true;
				labels[8] = "< " + getString(16 + playersOption) + " >";
				menuEnabled[8] = true;
				rowLocked[8] = false;
				// Row 9 is filled only when playersOption is not 2, so labels[9] stays null
				// otherwise.
				if(2 != playersOption) {
					rowLocked[9] = opponentLocked[opponentIndex];
					labels[9] = "< " + getString(239 + opponentIndex) + " >";
					menuEnabled[9] = true;
				}
			}
		}
		updateMenu(graphics);
		drawSoftKeys(graphics, getString(89), getString(87));
		if((pressedKeys & 0x4000) != 0) {
			switch(menuCursor) {
				case 1:
					// Here gameMode cycles over 0 to 2, including the one-hole mode 2.
					if(gameMode < 2) {
						gameMode++;
					}
					else {
						gameMode = 0;
					}
					if(levelSelectEnabled) {
						if(gameMode == 0) {
							selectedHole = 1;
						}
						else {
							if(gameMode == 1) {
								selectedHole = 19;
							}
						}
					}
					break;

				case 3:
					if(scoringMode < 1) {
						scoringMode++;
					}
					else {
						scoringMode = 0;
					}
					break;

				case 5:
					teeSet = (teeSet + 1) % 3;
					break;

				case 7:
					// Difficulty runs from 0 to 4, or up to 5 when customPlayer exists.
					final int extraItem = customPlayer == null? 0 : 1;
					if(golferChoice < 4 + extraItem) {
						golferChoice++;
					}
					else {
						golferChoice = 0;
					}
					break;

				case 8:
					if(playersOption < 2) {
						playersOption++;
					}
					else {
						playersOption = 0;
					}
					break;

				case 9:
					if(opponentIndex < 4) {
						opponentIndex++;
					}
					else {
						opponentIndex = 0;
					}
					// Changing the opponent restarts the locked-entry message.
					scrollTextX = screenWidth - screenWidth / 3;
					break;
			}
			state = 0;
			return;
		}
		else {
			if((pressedKeys & 0x1000) != 0) {
				switch(menuCursor) {
					case 1:
						if(gameMode > 0) {
							gameMode--;
						}
						else {
							gameMode = 2;
						}
						if(levelSelectEnabled && gameMode == 0) {
							selectedHole = 1;
						}
						else {
							if(levelSelectEnabled && gameMode == 1) {
								selectedHole = 19;
							}
						}
						break;

					case 3:
						if(scoringMode > 0) {
							scoringMode--;
						}
						else {
							scoringMode = 1;
						}
						break;

					case 5:
						// Adding 2 modulo 3 steps back by one: tee set 0 goes to 2.
						teeSet = (teeSet + 2) % 3;
						break;

					case 7:
						final int extraItem = customPlayer == null? 0 : 1;
						if(golferChoice > 0) {
							golferChoice--;
						}
						else {
							golferChoice = 4 + extraItem;
						}
						break;

					case 8:
						if(playersOption > 0) {
							playersOption--;
						}
						else {
							playersOption = 2;
						}
						break;

					case 9:
						if(opponentIndex > 0) {
							opponentIndex--;
						}
						else {
							opponentIndex = 4;
						}
						scrollTextX = screenWidth - screenWidth / 3;
						break;
				}
				state = 0;
				return;
			}
			else {
				if((pressedKeys & 0x2000 | pressedKeys & 0x200000) != 0) {
					blinkTimer = 0;
					// playersOption chooses the setup. 0 gives two players with actionType 2, 1
					// gives two players with actionType 1, and 2 gives one player with actionType
					// 0.
					switch(playersOption) {
						case 0:
							roundPlayerCount = 2;
							actionType = 2;
							break;

						case 1:
							roundPlayerCount = 2;
							actionType = 1;
							break;

						case 2:
							roundPlayerCount = 1;
							actionType = 0;
							break;
					}
					// gameMode 2 keeps the current hole; the others start at hole index 0 or 18.
					if(gameMode != 2) {
						currentHole = gameMode == 1? 18 : 0;
					}
					// The game starts only when the selected entry's opponentLocked flag is clear
					// (golferChoice 5 checks index 0). The opponent entry must also be clear unless
					// playersOption is 2 or 0.
					if(!opponentLocked[5 != golferChoice? golferChoice : 0] && (!opponentLocked[opponentIndex] || 2 == playersOption || 0 == playersOption && labels.length == 10 && labels[9] != null)) {
						if(gameMode == 2) {
							nextState = 16;
						}
						else {
							nextState = 23;
						}
						state = 0;
						markLocked = true;
						// Entries 0 to 4 rebuild presetPlayer from their string, model 4 + golferChoice
						// and stats row. Entry 5 uses customPlayer as it is.
						if(golferChoice != 5) {
							presetPlayer.setName(getString(239 + golferChoice));
							presetPlayer.setCharacter(4 + golferChoice);
							presetPlayer.setSkills(presetSkills[golferChoice]);
							presetPlayer.isHuman = true;
							presetPlayer.initialize();
							players[0] = presetPlayer;
						}
						else {
							players[0] = customPlayer;
						}
					}
					if(nextState == 23 && !busy) {
						showAttractScreen();
					}
					resetHoleScores();
				}
				else {
					// Back returns to the main menu.
					if((pressedKeys & 0x1400000) != 0) {
						state = 0;
						nextState = 6;
						markLocked = true;
					}
				}
			}
		}
	}

	final void drawFullVersionScreen(Graphics graphics) {
		if(updateUrl == null) {
			updateUrl = ((MIDlet) GloftPG073D.instance).getAppProperty("MIDLET-FULLVERSION-URL");
			if(updateUrl == null) {
				updateUrl = "";
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if(background == null) {
			loadSplashImage();
		}
		graphics.drawImage(background, 0, 0, 20);
		font.setPalette(0);
		final int y = screenWidth >> 1;
		int fontSize = screenHeight >> 2;
		int color = -1;
		if(highScoreIndex >= 5) {
			if(helpLineBreaks == null) {
				helpLineBreaks = font.wrapText("MIDlet-FullVersion-URL: " + updateUrl, screenWidth - 40, " &/?=:-");
			}
			font.drawWrappedText(graphics, "MIDlet-FullVersion-URL: " + updateUrl, helpLineBreaks, y, fontSize, 0, color, 3);
		}
		else {
			if(helpLineBreaks == null) {
				if(screenHeight < 320) {
					helpLineBreaks = font.wrapText(getString(406), screenWidth - 8);
				}
				else {
					helpLineBreaks = font.wrapText(getString(405), screenWidth - 8);
				}
			}
			final int s = font.getLineSpacing();
			fontSize = screenHeight >> 4;
			if(screenHeight < 320) {
				font.setLineSpacing(s - 1);
				if(screenHeight < 204) {
					font.setLineSpacing(s - 2);
				}
				font.drawWrappedText(graphics, getString(406), helpLineBreaks, y, screenHeight >> 5, 0, -1, 17);
			}
			else {
				font.drawWrappedText(graphics, getString(405), helpLineBreaks, y, fontSize, 0, -1, 17);
			}
			font.setLineSpacing(s);
		}
		if(nextState == 50 || nextState == 52) {
			drawSoftKeys(graphics, getString(408), getString(87));
		}
		else {
			drawSoftKeys(graphics, getString(408), getString(10));
		}
		if(pressedKeys != 0) {
			// Each key press that matches the actionKeyMasks entry for the current step moves
			// highScoreIndex one step further. Any other key sets it back to 0. From step 5 on,
			// the screen shows the full-version URL instead of the help text.
			final int flag = (pressedKeys & actionKeyMasks[highScoreIndex]) == 0? 0 : 1;
			if(flag != 0) {
				highScoreIndex++;
				if(highScoreIndex >= 5) {
					helpLineBreaks = null;
				}
			}
			else {
				if(highScoreIndex >= 5) {
					helpLineBreaks = null;
				}
				highScoreIndex = 0;
			}
		}
		if(((pressedKeys & 0x1400000) == 0 ? 0 : 1) != 0 && nextState == 50) {
			nextState = 6;
			menuCursor = 0;
			state = 0;
			helpText = null;
			helpLineBreaks = null;
			return;
		}
		if(((pressedKeys & 0x1400000) == 0 ? 0 : 1) != 0 && nextState == 52) {
			activeScene.player.unload();
			nextState = 14;
			menuCursor = 0;
			state = 0;
			helpText = null;
			helpLineBreaks = null;
			return;
		}
		if(((pressedKeys & 0x1400000) == 0 ? 0 : 1) != 0 && nextState == 51) {
			nextState = 1;
			return;
		}
		if((pressedKeys & 0x2000 | pressedKeys & 0x200000) != 0) {
			openUpdateUrl = true;
		}
	}

	final void drawInfo(Graphics graphics) {
		if(state == 1) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(background, 0, 0, 20);
			font.setPalette(0);
			font.drawText(graphics, infoLine1, screenWidth / 2, 35, 17);
			font.drawText(graphics, infoLine2, screenWidth / 2, 50, 17);
			font.drawText(graphics, infoLine3, screenWidth / 2, 75, 17);
			drawSoftKeys(graphics, getString(84), getString(85));
		}
		if((pressedKeys & 0x1400000) != 0) {
			state = 0;
			// backScreen and confirmScreen hold the states to return to on back and on confirm.
			nextState = backScreen;
			return;
		}
		if((pressedKeys & 0x2000 | pressedKeys & 0x200000) != 0) {
			state = 0;
			System.gc();
			nextState = confirmScreen;
		}
	}

	// Fills a 5x18 grid with random values from -2 to 2, then nudges random cells
	// until each row sums to a target picked from the row's range in shotRanges
	final void generateGrid() {
		for(int course = 0; course < 5; course++) {
			int sum = 0;

			// Value distribution follows the thresholds of the current difficulty
			for(int hole = 0; hole < 18; hole++) {
				int roll;
				int value;

				if((roll = Math.abs(random.nextInt() % 100)) < chanceTable[difficultyIndex][0]) {
					value = -2;
				}
				else {
					if(roll < chanceTable[difficultyIndex][1]) {
						value = -1;
					}
					else {
						if(roll < chanceTable[difficultyIndex][2]) {
							value = 0;
						}
						else {
							if(roll < chanceTable[difficultyIndex][3]) {
								value = 1;
							}
							else {
								value = 2;
							}
						}
					}
				}
				hazardMap[course][hole] = value;
				sum += value;
			}

			charges[course] = -1;
			int target = randomRange(shotRanges[course][difficultyIndex][0], shotRanges[course][difficultyIndex][1]);

			// Raise random cells until the row reaches the target total
			if(sum < target) {
				int need = -sum + target;
				while(need > 0) {
					final int roll = Math.abs(random.nextInt() % 18);
					if(hazardMap[course][roll] < 2) {
						hazardMap[course][roll]++;
						need--;
						sum++;
					}
				}
			}
			// Lower random cells until the row reaches the target total
			if(sum > target) {
				int need = sum - target;
				while(need > 0) {
					final int roll = Math.abs(random.nextInt() % 18);
					if(hazardMap[course][roll] > -2) {
						hazardMap[course][roll]--;
						need--;
						sum--;
					}
				}
			}

			// Debug output of the generated row
			for(int i = 0; i < 18; i++) {
				System.out.print(hazardMap[course][i] + ", ");
			}

			System.out.print(" total = " + sum);
			System.out.println();
		}
	}

	final void applySelection(Graphics graphics) {
		// Set first, so screens that call showAttractScreen only when busy is clear do not start a
		// second transition.
		busy = true;
		// Sets up the players for the chosen action type
		switch(actionType) {
			case 0:
				roundPlayerCount = 1;
				if(gameMode != 2) {
					currentHole = gameMode == 1? 18 : 0;
				}
				players[0].isActive = true;
				break;

			// Cases 1 and 2 rebuild players[1] from the opponent entry at opponentIndex. Case 1
			// makes it computer-driven and case 2 makes it human.
			case 1:
				roundPlayerCount = 2;
				players[1].isHuman = false;
				players[1].setName(getString(239 + opponentIndex));
				players[1].setCharacter(4 + opponentIndex);
				players[1].setSkills(presetSkills[opponentIndex]);
				players[1].initialize();
				if(gameMode != 2) {
					currentHole = gameMode == 1? 18 : 0;
				}
				players[0].isActive = true;
				break;

			case 2:
				roundPlayerCount = 2;
				players[1].isHuman = true;
				players[1].setName(getString(239 + opponentIndex));
				players[1].setCharacter(4 + opponentIndex);
				players[1].setSkills(presetSkills[opponentIndex]);
				players[1].initialize();
				if(gameMode != 2) {
					currentHole = gameMode == 1? 18 : 0;
				}
				break;

			case 3:
				roundPlayerCount = 1;
				golferChoice = 5;
				break;

			case 4:
				roundPlayerCount = 1;
				players[0].isActive = true;
				golferChoice = 5;
				// The grid uses difficultyIndex as set on the tournament screen.
				generateGrid();
				break;

			case 5:
				teeSet = 0;
				currentHole = 0;
				counter = 0;
				roundPlayerCount = 1;
				selectedHole = 0;
				break;
		}
		state = 0;
		loadStep = 0;
		nextState = 5;
	}

	final void advanceHole(Graphics g) {
		switch (actionType) {
		case 0:
		case 1:
		case 2:
			// An exit request from the hole ends the round at once and goes to state 6,
			// regardless of hole.
			if (activeScene != null && activeScene.exitRequest != 0) {
				state = 0;
				activeScene.release();
				activeScene = null;
				System.gc();
				nextState = 6;
				isDemoMode = false;
				return;
			}
			// the round ends after the last hole of the chosen course
			switch (gameMode) {
			case 0:
				if (currentHole == 17) {
					state = 0;
					activeScene.release();
					activeScene = null;
					System.gc();
					nextState = 6;
					isDemoMode = false;
					return;
				}
				break;

			case 1:
				if (currentHole == 35) {
					state = 0;
					activeScene.release();
					activeScene = null;
					System.gc();
					nextState = 6;
					isDemoMode = false;
					return;
				}
				break;

			case 2:
				activeScene.release();
				activeScene = null;
				System.gc();
				nextState = 16;
				isDemoMode = false;
				return;

			default:
				break;
			}
			currentHole++;
			break;

		case 3:
			nextState = 16;
			return;

		case 4:
			if (currentHole == 35) {
				state = 0;
				activeScene.release();
				activeScene = null;
				System.gc();
				nextState = 6;
				return;
			}
			currentHole++;
			break;

		default:
			break;
		}
		state = 0;
		loadStep = 0;
		nextState = 5;
	}

	final int renderLoading(Graphics g, boolean quick) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		font.setPalette(11);
		font.drawText(g, getString(349), screenWidth / 2, screenHeight / 2, 33);
		g.setColor(0);

		g.setColor(0xffffff);
		g.fillRect(loadBarX, barY, barWidth, 4);
		g.setColor(0);
		g.fillRect(loadBarX + 1, barY + 1, loadStep * barScale, 2);

		if (Engine.debugMode) {
			g.setColor(255, 255, 255);
			g.drawString((new StringBuffer()).append("Free mem: ")
					.append(Runtime.getRuntime().freeMemory() / 1024L).append("K")
					.append(" / ").append(Runtime.getRuntime().totalMemory() / 1024L)
					.append("K").toString(), screenWidth >> 2, 0, 0);
			g.drawString((new StringBuffer()).append("step: ").append(loadStep).toString(), screenWidth >> 2, 10,
					0);
		}
		switch (loadStep++) {
		// The old activeScene and caches are freed one frame before step 1 builds the new Engine, so
		// both are never held at once.
		case 0:
			stopAllMusic();
			clearLevelCache();
			previewGolfer.texture = null;
			if (activeScene != null) {
				activeScene.release();
			}
			activeScene = null;
			System.gc();
			break;

		case 1:
			activeScene = new Engine(roundPlayerCount);
			break;

		default:
			break;

		case 4:
			if (levelSelectEnabled) {
				if (currentHole == selectedHole) {
					selectedHole++;
				} else {
					currentHole = selectedHole - 1;
				}
			}
			byte data[];
			loadResourceFile("/levels", false);
			data = readEntry(currentHole, false);
			releaseResources();
			activeScene.load(data);
			data = null;
			System.gc();
			break;

		case 6:
			// repeat this step until the activeScene reports it is done
			if (activeScene.loadStep(g) == 1) {
				loadStep--;
			}
			break;

		case 7:
			loadResourceFile("/MiniMapImage", true);
			byte imageData[] = readEntry(currentHole, false);
			releaseResources();
			MiniMap.image = Image.createImage(imageData, 0, imageData.length);
			imageData = null;
			if (scaleX != 1.0F) {

				int width = MiniMap.image.getWidth();
				int height = MiniMap.image.getHeight();
				int pixels[] = new int[width * height];
				MiniMap.image.getRGB(pixels, 0, width, 0, 0, width, height);
				RgbScaler scaler = new RgbScaler(width, height, pixels);
				pixels = null;
				width = (int) (scaleX * width);
				height = (int) (scaleY * height);
				ScaledPixels scaled = scaler.scale(width, height, true);
				scaler = null;
				MiniMap.image = Image.createRGBImage(scaled.getPixels(), width, height, true);
				scaled = null;
			}
			break;

		case 8:
			activeScene.finishLoading(g, quick);
			MiniMap.halfWidth = MiniMap.sizes[currentHole << 1] / 2.0F;
			MiniMap.halfHeight = MiniMap.sizes[(currentHole << 1) + 1] / 2.0F;
			MiniMap.width = MiniMap.image.getWidth();
			MiniMap.height = MiniMap.image.getHeight();
			MiniMap.x = screenWidth - MiniMap.width;
			MiniMap.y = screenHeight - MiniMap.height >> 1;
			MiniMap.originX = MiniMap.origins[currentHole << 1];
			MiniMap.originY = MiniMap.origins[(currentHole << 1) + 1];
			break;

		case 10:
			nextState = 3;
			break;
		}

		return 0;
	}

	final int renderGame(Graphics g) {
		updateTime = System.currentTimeMillis();
		activeScene.update();
		int result = activeScene.getResult();
		updateTime = System.currentTimeMillis() - updateTime;
		renderTime = System.currentTimeMillis();
		activeScene.render(g);
		if (Engine.messageTimer <= 0) {
			g.setClip(0, screenHeight - PowerMeter.panelSpan, screenWidth, PowerMeter.panelSpan);
			spriteSheet.paintFrame(g, PowerMeter.resultFlags,
					-spriteSheet.frameModules[(spriteSheet.frameModuleStart[PowerMeter.resultFlags] << 2) + 1],
					-spriteSheet.frameModules[(spriteSheet.frameModuleStart[PowerMeter.resultFlags] << 2) + 2] + screenHeight - 6,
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
		g.setClip(0, 0, screenWidth, screenHeight);
		titleFont.setPalette(0);
		// remaining seconds of the 90 second play time
		drawLabel(g, 0xff0000, 0, (new StringBuffer()).append(getString(402)).append(":")
				.append((90000L - MIN) / 1000L).toString(), screenWidth / 2, screenHeight - 45, 17);
		return result;
	}

	final void renderFrame(Graphics g) {
		state++;
		g.setColor(0xffffff);
		if (nextState == 3) {
			if (activeScene.phase == 1 && !paused) {
				paused = true;
			}
			if (activeScene.phase == 11 && paused) {
				paused = false;
			}
			Long long1 = new Long(0L);
			if (lastTickTime > 0L) {
				long now = System.currentTimeMillis();
				long1 = new Long(now - lastTickTime);
			}
			lastTickTime = System.currentTimeMillis();
			// Play time accumulates only while paused is true. paused is set when activeScene.phase is 1
			// and cleared when it is 11.
			if (paused) {
				MIN += long1.longValue();
			}
			// the round ends once 90 seconds of play have passed
			if (MIN > 90000L) {
				state = 0;
				clearLevelCache();
				System.gc();
				previewGolfer.unload();
				nextState = 51;
				return;
			}
		} else {
			lastTickTime = 0L;
		}
		switch (nextState) {
		case 0:
			drawBlackFrame(g);
			return;

		default:
			return;

		case 2:
			renderLoader(g);
			return;

		case 8:
			drawSoundPrompt(g);
			return;

		case 9:
			drawSplashScreen(g);
			return;

		case 10:
			paintOptions(g);
			return;

		case 4:
			activeScene.render(g);
			activeScene.advance();
			activeScene.advanceOverlay();
			if (pressedKeys != 0 || Engine.messageTimer == 0) {
				pressedKeys = 0;
				state = 0;
				if (actionType == 0 && gameMode == 2 || actionType == 3) {
					nextState = 16;
					menuCursor = 1;
					return;
				}
				returnState = -1;
				nextState = 15;
				stopAllSounds();
				playMusic(0, 1, 100);
			}
			return;

		case 5:
			renderLoading(g, false);
			return;

		case 6:
			mainMenu(g);
			return;

		case 13:
			renderHelp(g);
			return;

		case 14:
			pauseMenu(g);
			return;

		case 3:
			if (Engine.messageTimer > 0 || (pressedKeys & 0x1200000) == 0) {
				switch (renderGame(g)) {
				default:
					return;

				case 11:
					if (actionType == 5) {
						activeScene.release();
						activeScene = null;
						System.gc();
						if (savedActionType == 5) {
							nextState = 6;
						} else {
							returnState = 6;
							actionType = savedActionType;
							scoringMode = savedScoringMode;
							gameMode = savedGameMode;
							players[0] = savedPlayers[0];
							players[1] = savedPlayers[1];
							teeSet = savedTeeSet;
							roundPlayerCount = savedPlayerCount;
							currentHole = savedCurrentHole;
							nextState = 23;
						}
						state = 0;
						resetInput(5);
						return;
					}
					state = 0;
					nextState = 4;
					return;

				case 10:
					activeScene.release();
					activeScene = null;
					System.gc();
					state = 0;
					nextState = 6;
					resetInput(5);
					return;
				}
			}
			enterPauseMenu();
			return;

		case 32:
			paintResetConfirm(g);
			return;

		case 15:
			if (actionType == 4) {
				drawTotals(g);
				return;
			}
			paintScorecard(g);
			return;

		case 16:
			drawHoleSelection(g);
			return;

		case 17:
			drawInfo(g);
			return;

		case 18:
			drawCareerMenu(g);
			return;

		case 33:
			renderLoading(g, true);
			return;

		case 25:
			advanceHole(g);
			return;

		case 26:
			paintPlayerEditor(g);
			return;

		case 27:
			paintConfirmPlayer(g);
			return;

		case 11:
			paintProfile(g);
			return;

		case 12:
			paintControls(g);
			return;

		case 28:
			drawCustomize(g);
			return;

		case 21:
			drawTournaments(g);
			return;

		case 29:
			drawGameSetup(g);
			return;

		case 30:
			paintAchievements(g);
			return;

		case 31:
			renderLanguageSelect(g);
			return;

		case 34:
			paintSummary(g);
			return;

		case 35:
			drawAttractScreen(g);
			return;

		case 23:
			applySelection(g);
			return;

		case 36:
			renderExitConfirm(g);
			return;

		case 37:
			levelSelectMenu(g);
			return;

		case 38:
			quitToMainMenu(g);
			return;

		case 39:
			loadIgp(g);
			return;

		case 40:
			updateIgp(g);
			return;

		case 50:
		case 51:
		case 52:
			drawFullVersionScreen(g);
			break;
		}
	}

	final void renderExitConfirm(Graphics g) {
		try {
			if (state == 1) {
				showPreview = false;
				markLocked = false;
				subState = 0;
				menuCursor = 1;
				title = getString(10);
				labels = new String[2];
				menuEnabled = new boolean[2];
				for (int index = 0; index < 2; index++) {
					labels[index] = getString(84 + index);
					menuEnabled[index] = true;
				}
				drawMenuScreen(g);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex, "doSelectLanguage");
		}
		updateMenu(g);
		drawSoftKeys(g, getString(89), getString(87));
		try {
			if ((pressedKeys & 0x202000) != 0) {
				if (menuCursor == 1) {
					nextState = returnState;
					menuCursor = defaultOption;
					state = 0;
				} else {
					nextState = 51;
					clearLevelCache();
					System.gc();
					previewGolfer.unload();
				}
				state = 0;
			} else if ((pressedKeys & 0x1400000) != 0) {
				nextState = returnState;
				menuCursor = defaultOption;
				state = 0;
			}
		} catch (Exception e) {
			ErrorLogger.log(e, "doSelectLanguage-2");
		}
	}

	final void quitToMainMenu(Graphics g) {
		try {
			if (state == 1) {
				showPreview = false;
				markLocked = false;
				subState = 0;
				menuCursor = 1;
				title = getString(48);
				labels = new String[2];
				menuEnabled = new boolean[2];
				for (int index = 0; index < 2; index++) {
					labels[index] = getString(84 + index);
					menuEnabled[index] = true;
				}
				drawMenuScreen(g);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex, "doQuittoMainMenu");
		}
		updateMenu(g);
		drawSoftKeys(g, getString(89), getString(87));
		try {
			if ((pressedKeys & 0x202000) != 0) {
				if (menuCursor == 1) {
					nextState = returnState;
					menuCursor = defaultOption;
					state = 0;
				} else {
					nextState = 6;
				}
				state = 0;
			} else if ((pressedKeys & 0x1400000) != 0) {
				nextState = returnState;
				menuCursor = defaultOption;
				state = 0;
			}
		} catch (Exception e) {
			ErrorLogger.log(e, "doQuittoMainMenu");
		}
	}

	static boolean paused = false;
	static int storedValue;
	static int storedCount;
	int storedIndex;
	long pauseStart;
	long lastTime;
	long pausedTotal;
	static boolean optionEnabled;
	static boolean extraEnabled;
	static int storedState;
	private int layoutOffset;
	static int timerValue;
	static int eventCode;
	static int anchorX;
	static int anchorY;
	private int[] valueBuffer;
	private boolean ready;
	static int itemCount;
	static int statusCode;
	private static byte repeatDelay;
	private static boolean repeatPhase;
	private static int repeatStart;
	private static boolean repeatActive;
	static long fpsValue;
	static long startOfFrame;
	static long updateTime;
	static int inputDelay;
	static int keysDown;
	static int previousKeys;
	private static int keysReleased;
	private static int keysNew;
	static int igpPage;
	static int selected;
	static String[][] igpUrls;
	static int[] igpLinkSlots;

	static final void startVibration(byte delay) {
		repeatActive = true;
		repeatDelay = delay;
		repeatPhase = true;
		repeatStart = state;
		updateVibration();
	}

	static final void updateVibration() {
		// After startVibration the first gap is always 5 frames. The gap then alternates between
		// repeatDelay and 5, and repeatDelay drops by 5 after each 5-frame gap while it is above
		// 5. With delay 20, the phone vibrates at +5, +20, +25, +35, +40, then every 5 frames.
		if (!repeatActive || state < repeatStart + (repeatPhase ? 5 : repeatDelay)) {
			return;
		}
		vibrate(100);
		repeatPhase = !repeatPhase;
		if (!repeatPhase && repeatDelay > 5) {
			repeatDelay -= 5;
		}
		repeatStart = state;
	}

	static final void stopVibration() {
		repeatActive = false;
	}

	final void resumeGame() {
		if (flags[2]) {
			Display.getDisplay(GloftPG073D.instance).setCurrent(glCanvas);
		} else {
			Display.getDisplay(GloftPG073D.instance).setCurrent(displayCanvas);
		}
		// screenHidden is true while the screen is hidden, so the hidden duration is added to
		// pausedTotal here.
		if (screenHidden) {
			lastTime = System.currentTimeMillis();
			pausedTotal += lastTime - pauseStart;
		}
		screenHidden = false;
	}

	final void pauseGame() {
		Display.getDisplay(GloftPG073D.instance).setCurrent(null);
		hideNotify();
	}

	protected final void hideNotify() {
		screenHidden = true;
		if (nextState == 3) {
			enterPauseMenu();
		} else {
			rememberPlayingMusic();
		}
		stopAllSounds();
		stopAllMusic();
	}

	protected final void showNotify() {
		screenHidden = false;
		if (musicTrack >= 0 && nextState != 14) {
			playMusic(musicTrack, 1, 100);
		}
		if (nextState != 8 && nextState != 36 && nextState != 38) {
			if (nextState == 14) {
				return;
			}
			if (nextState == 9) {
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
							splashImage = Image.createRGBImage(scaled.getPixels(), screenWidth,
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
		menuCursor = 1;
	}

	public final void enterPauseMenu() {
		state = 0;
		prepareIngameMenu();
		ViewSettings.heading = ViewSettings.savedHeading;
		ViewSettings.height = ViewSettings.savedHeight;
		ViewSettings.distance = ViewSettings.savedDistance;
		rememberPlayingMusic();
		stopAllMusic();
		stopAllSounds();
		nextState = 14;
		defaultOption = 0;
		menuCursor = 0;
	}

	/**
	 * Takes the shot away from the keys while the pause menu shows; resuming gives it back to a
	 * golfer a person plays.
	 */
	final void prepareIngameMenu() {
		Engine.inputEnabled = false;
	}

	private final void updateKeyState() {
		if (previousKeys != 0 && keysNew != 0 && (previousKeys & keysNew) == 0) {
			keysReleased = previousKeys;
		}
		keysDown &= ~keysReleased;
		keysDown |= keysNew;
		keysReleased &= keysNew;
		keysNew = 0;
		// pressed = down now but not down in the previous frame
		pressedKeys = keysDown & ~previousKeys;
		previousKeys = keysDown;
	}

	public final void paint(Graphics g) {
		paintDone = false;
		screenGraphics = g;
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
		GloftPG073D.instance.getAppProperty(appPropertyKey);
		while (nextState != 1) {
			fpsValue = System.currentTimeMillis() - startOfFrame;
			startOfFrame = System.currentTimeMillis();
			if (fpsValue > 0L) {
				fpsValue = 10000L / fpsValue;
			}
			if (!screenHidden) {
				lastTime = System.currentTimeMillis();
				if (inputDelay > 0) {
					inputDelay--;
				}
				updateKeyState();
				if (flags[2]) {
					try {
						renderFrame(this.glCanvas.currentGraphics());
					} catch (Exception e) {
					}
					glCanvas.flushGraphics();
				} else {
					displayCanvas.repaint();
				}
			} else {
				lastTickTime = 0L;
			}
			try {
				// each frame lasts at least 83 ms
				while (System.currentTimeMillis() - startOfFrame < 83L) {
					Thread.yield();
				}
				while (!paintDone) {
					Thread.yield();
				}
				if (state % 128 == 0) {
					System.gc();
					Thread.yield();
				}
			} catch (Exception exception) {
			}
			if (openLink) {
				try {
					GloftPG073D.instance.platformRequest(igpUrls[igpPage][igpLinkSlots[selected]]);
				} catch (Exception exception) {
					System.out.println(exception);
				}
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
		if (nextState == 1) {
			syncSettings(true);
			GloftPG073D.instance.destroyApp(true);
		}
	}

	static final void resetInput(int numFramesToDelay) {
		inputDelay = numFramesToDelay;
		// delay numFramesToDelay input polls
		keysDown = pressedKeys = previousKeys = keysReleased = keysNew = 0;
	}

	public final void keyPressed(int key) {
		if (inputDelay > 0) {
			return;
		}
		keysNew |= keyToMask(key);
		if (nextState == 6 || nextState == 14) {
			pushKey(keyToMask(key));
			checkUnlockCode();
		}
		return;
	}

	public final void keyReleased(int key) {
		keysReleased |= keyToMask(key);
	}

	// maps a key code to the game's key bit mask
	private final int keyToMask(int key) {
		switch (key) {
		case Canvas.KEY_NUM0:
		case 32: // ' '
			return 256;

		case Canvas.KEY_NUM1:
		case 114: // 'r'
		case 101: // 'e'
			return 512;

		case Canvas.KEY_NUM2:
		case 116: // 't'
		case 121: // 'y'
			return 1024;

		case Canvas.KEY_NUM3:
		case 105: // 'i'
		case 117: // 'u'
			return 2048;

		case Canvas.KEY_NUM4:
		case 100: // 'd'
		case 102: // 'f'
			return 4096;

		case Canvas.KEY_NUM5:
		case 103: // 'g'
		case 104: // 'h'
			return 8192;

		case Canvas.KEY_NUM6:
		case 106: // 'j'
		case 107: // 'k'
			return 16384;

		case Canvas.KEY_NUM7:
		case 99: // 'c'
		case 120: // 'x'
			return 32768;

		case Canvas.KEY_NUM8:
		case 98: // 'b'
		case 118: // 'v'
			return 65536;

		case Canvas.KEY_NUM9:
		case 109: // 'm'
		case 110: // 'n'
			return 131072;

		case Canvas.KEY_POUND:
			return 524288;

		case Canvas.KEY_STAR:
			return 262144;
		}
		// Negative key codes use one of two tables chosen by keyLayout. Any unmapped code returns 0,
		// so that key has no effect.
		if (keyLayout == 5) {
			switch (key) {
			case -1:
				return 1024;

			case -2:
				return 4096;

			case -5:
				return 16384;

			case -6:
				return 65536;

			case -20:
				return 8192;

			case -21:
				return 2097152;

			case -22:
				return 4194304;
			}
		} else {
			switch (key) {
			case -1:
				return 1024;

			case -2:
				return 65536;

			case -3:
				return 4096;

			case -4:
				return 16384;

			case -5:
				return 8192;

			case -6:
				return 2097152;

			case -7:
				return 4194304;

			case -8:
				return 8388608;

			case -11:
				return 0x1000000;
			}
		}
		return 0;
	}

	static final int randomRange(int min, int max) {
		return min + Math.abs(sharedRandom.nextInt()) % (max - min + 1);
	}

    private int[] buttonSlideX = {41, 41, 41};






    static Sprite auxSprite;



    /* ─── Music / SFX players ────────────────────────────────────────────── */

    /**
     * Loads the sound players and the data tables from the "/sounds" archive.
     */
    final void loadSounds() {
        loadResourceFile("/sounds", true);

        try {
            if (soundPlayers == null) {
                soundPlayers = new Player[16];
            }
            for (int i = 0; i < 16; i++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(readEntry(i, false));
                switch (soundTypes[i]) {
                    case 1:
                        soundPlayers[i] = Manager.createPlayer(stream, "audio/x-wav");
                        break;
                    case 2:
                        soundPlayers[i] = Manager.createPlayer(stream, "audio/amr");
                        break;
                    default:
                        soundPlayers[i] = Manager.createPlayer(stream, "audio/midi");
                        break;
                }
                soundPlayers[i].realize();
                // Frequently used sounds stay prefetched
                if (shouldPrefetch(i)) {
                    soundPlayers[i].prefetch();
                }
            }

        } catch (Exception exception) {
            ErrorLogger.log(exception, "loadSounds");
        }

        Engine.clubs = readEntry(16, false);
        Tables.rollFriction = readEntry(17, false);
        Tables.lieCarryPercent = readEntry(18, false);
        Tables.penaltyStrokes = readEntry(19, false);
        Tables.groundNameIds = readEntry(20, false);

        MenuItem.carryByLevel = readEntry(21, false);
        MenuItem.spreadByLevel = readEntry(22, false);

        // Two tables of 90 little-endian shorts
        byte[] bs = readEntry(23, false);
        int pos = 0;
        MenuItem.swingLean = new short[90];
        for (int idx = 0; idx < 90; idx++) {
            MenuItem.swingLean[idx] = (short) ((bs[pos] & 0xff) + ((bs[pos + 1] & 0xff) << 8));
            pos += 2;
        }
        MenuItem.swingTurn = new short[90];
        for (int idx = 0; idx < 90; idx++) {
            MenuItem.swingTurn[idx] = (short) ((bs[pos] & 0xff) + ((bs[pos + 1] & 0xff) << 8));
            pos += 2;
        }

        System.gc();
        releaseResources();
    }

    static long gameTimeMs = 0;




    /**
     * Sounds that are prefetched on load and kept allocated when sounds are stopped.
     */
    private static final boolean shouldPrefetch(int index) {
        // Indices 1, 5, 7, 11 and 14; stopAllSounds uses the same list to decide what stays
        // allocated.
        if (index == 1 || index == 7 || index == 5 || index == 11 || index == 14) {
            return true;
        }
        return false;
    }


    static final void loadMusic(int index) {
        if (index < 0 || index > 5) {
            return;
        }
        if (musicPlayers == null) {
            musicPlayers = new Player[5];
        }
        loadResourceFile("/musics", true);
        byte[] data = readEntry(index, false);
        releaseResources();
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            musicPlayers[index] = Manager.createPlayer(stream, "audio/midi");
            musicPlayers[index].realize();
        } catch (Exception exception) {
            ErrorLogger.log(exception, "loadMusic");
        }
        System.gc();
    }

    static Player[] soundPlayers;

    static final void stopAllMusic() {
        try {
            if (musicPlayers != null) {
                for (int index = 0; index < 5; index++) {
                    if (musicPlayers[index] != null) {
                        // The second check runs after stop(), which leaves a player PREFETCHED, so
                        // a playing player is both stopped and released back to REALIZED.
                        if (musicPlayers[index].getState() == Player.STARTED) {
                            musicPlayers[index].stop();
                        }
                        if (musicPlayers[index].getState() == Player.PREFETCHED) {
                            musicPlayers[index].deallocate();
                        }
                    }
                }
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception, "stopAllMelodies");
        }
    }

    static final void rememberPlayingMusic() {
        musicTrack = -1;
        // musicTrack ends as the index of the music that is playing, or -1 when music is off, no
        // track is recorded or the current player is not started.
        if (!MenuScreen.musicEnabled || currentMusicIndex < 0) {
            return;
        }
        if (musicPlayers != null && musicPlayers[currentMusicIndex] != null && currentPlayer != null
                && currentPlayer.getState() == Player.STARTED) {
            musicTrack = currentMusicIndex;
        }
    }

    static final void playMusic(int index, int loopCount, int unused) {
        if (!musicEnabled || index < 0 || index >= 5) {
            return;
        }
        if (musicPlayers == null || musicPlayers[index] == null) {
            loadMusic(index);
        }
        try {
            if (currentPlayer != null) {
                if (currentPlayer.getState() == Player.STARTED) {
                    currentPlayer.stop();
                }
                if (currentPlayer.getState() == Player.PREFETCHED) {
                    currentPlayer.deallocate();
                }
            }
            currentPlayer = musicPlayers[index];
            if (currentPlayer != null) {
                currentPlayer.setLoopCount(loopCount);
                currentPlayer.start();
                currentMusicIndex = index;
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception, "playMusic(" + index + ")");
        }
    }


    static final void playSound(int idx, int loops, int vol, int unused) {
        if (!sfxEnabled || idx < 0 || idx >= 16 || soundPlayers[idx] == null) {
            return;
        }
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
                currentPlayer.deallocate();
            }
            currentPlayer = soundPlayers[idx];
            if (currentPlayer != null) {
                currentPlayer.setLoopCount(loops);
                currentPlayer.start();
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception, "playSound(" + idx + ")");
        }
        currentMusicIndex = -1;
    }

    static final void stopAllSounds() {
        try {
            stopAllMusic();
            if (soundPlayers == null) {
                return;
            }
            for (int i = 0; i < 16; i++) {
                if (soundPlayers[i] != null) {
                    if (soundPlayers[i].getState() == Player.STARTED) {
                        soundPlayers[i].stop();
                    }
                    if (soundPlayers[i].getState() == Player.PREFETCHED && !shouldPrefetch(i)) {
                        soundPlayers[i].deallocate();
                    }
                }
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception, "stopAllSounds");
        }
    }

    static final void vibrate(int duration) {
        if (vibrationEnabled) {
            Display.getDisplay(GloftPG073D.instance).vibrate(duration);
        }
    }










    static final void drawSoftKeys(Graphics graphics, String leftText, String rightText) {
        if (leftText != null) {
            drawLabel(graphics, 0xFFD477, 0, leftText, 2, screenHeight - bottomBarHeight, 36);
        }
        if (rightText != null) {
            drawLabel(graphics, 0xFFD477, 0, rightText, screenWidth - 2, screenHeight - bottomBarHeight, 40);
        }
    }

    static final int wrapText(String text, int maxWidth, String[] lines) {
        int textLen = text.length();
        int pos = 0;
        int i = 0;
        int lineCount = 0;
        int prevBreak = 0;
        while (pos < textLen) {
            boolean atEnd = (pos + i >= textLen);
            char currChar = '\0';
            if (!atEnd) {
                currChar = text.charAt(pos + i);
            }
            int breakPos = pos + i;
            font.measureText(text.substring(pos, pos + i));
            if (atEnd || Sprite.textWidth >= maxWidth || currChar == '\n') {
                int lineEnd = pos + i;
                if (prevBreak > pos && !atEnd && currChar != '\n') {
                    lineEnd = prevBreak;
                }
                lines[lineCount++] = text.substring(pos, lineEnd);
                // Moves one char past the line end when a space or newline ended the line; a
                // line cut inside a word goes on from the cut.
                pos = lineEnd < textLen && text.charAt(lineEnd) != ' ' && text.charAt(lineEnd) != '\n' ? lineEnd : lineEnd + 1;
                i = 0;
                if (currChar == ' ') {
                    prevBreak = breakPos;
                }
            } else if (currChar == ' ') {
                i++;
                prevBreak = breakPos;
            } else {
                i++;
            }
        }
        return lineCount;
    }


    static final void syncSettings(boolean save) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(appName, true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if (save) {
                recordBuffer[0] = (byte) (ballInPlay ? 1 : 0);
                if (enumeration.hasNextElement()) {
                    store.setRecord(enumeration.nextRecordId(), recordBuffer, 0, recordBuffer.length);
                } else {
                    store.addRecord(recordBuffer, 0, recordBuffer.length);
                }
            } else {
                try {
                    byte[] data = store.getRecord(enumeration.nextRecordId());
                    ballInPlay = (data[0] != 0);
                } catch (InvalidRecordIDException exception) {
                    ErrorLogger.log(exception, "RMS-1");
                    enumeration.reset();
                }
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception, "RMS");
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception exception) {
        }
        System.gc();
    }

    static boolean ballInPlay;

    private int[] tempValues;

    final void paintPlayerEditor(Graphics graphics) {
        int lineY1;
        animFrame2++;
        animFrame2 &= 3;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(background, 0, 0, 20);
        drawColorBlock(graphics, 0, 0, screenWidth, 19, 0x79000000);
        drawLabel(graphics, 0xFFFFD75C, 0, getString(20), screenWidth >> 1, 1, 17);
        lineY1 = editorRowHeight;
        int buttonY = 0;
        for (int i = 0; i < 3; i++) {
            int moduleRecordOffset = spriteSheet.frameModuleStart[43 + i] << 2;
            int moduleIndex = spriteSheet.frameModules[moduleRecordOffset] & 0xFF;
            int buttonW = spriteSheet.widths[moduleIndex] & 0xFF;
            int buttonH = spriteSheet.heights[moduleIndex] & 0xFF;
            buttonY = lineY1 + buttonH + 1;
            if (i == editorCharacter && editorStep == 0) {
                if (buttonSlideX[i] < 62) {
                    buttonSlideX[i] += 7;
                }
                spriteSheet.paintFrame(graphics, 43 + i, buttonSlideX[i] - buttonW, lineY1 + 1, 0, 0, 0);
                graphics.setColor(0xFFFFD75C);
                graphics.drawLine(0, buttonY, buttonSlideX[i] - 1, buttonY);
                spriteSheet.paintFrame(graphics, 42, buttonSlideX[i], buttonY, 3, 0, 0);
                drawColorBlock(graphics, 0, lineY1 + 1, buttonSlideX[i], editorRowHeight + 1, 0x79000000);
            } else {
                if (buttonSlideX[i] > 41) {
                    buttonSlideX[i] -= 7;
                }
                spriteSheet.paintFrame(graphics, 43 + i, buttonSlideX[i] - buttonW, lineY1 + 1, 0, 0, 0);
                graphics.setColor(0xFFFFD75C);
                graphics.drawLine(0, buttonY, buttonSlideX[i] - 1, buttonY);
                spriteSheet.paintFrame(graphics, 42, buttonSlideX[i], buttonY, 3, 0, 0);
                drawColorBlock(graphics, 0, lineY1 + 1, buttonSlideX[i], editorRowHeight + 1, 0x79000000);
            }
            lineY1 += editorRowStep;
        }
        // With editorStep 0 the up and down keys cycle the cursor through 0-2 and load model
        // cursor+1; with editorStep above 0 any key goes to name editing.
        if (editorStep == 0) {
            if ((pressedKeys & 0x400) != 0) {
                clearLevelCache();
                editorCharacter--;
                if (editorCharacter < 0) {
                    editorCharacter = 2;
                }
                previewGolfer.setCharacter(editorCharacter + 1);
                previewGolfer.loadModel();
                System.gc();
            } else if ((pressedKeys & 0x10000) != 0) {
                clearLevelCache();
                editorCharacter++;
                if (editorCharacter >= 3) {
                    editorCharacter = 0;
                }
                previewGolfer.setCharacter(editorCharacter + 1);
                previewGolfer.loadModel();
                System.gc();
            }
        } else if (pressedKeys != 0) {
            editPlayerName();
        }
        int footerY = buttonY + (editorRowStep / 4 + 3);
        if (editorStep > 0) {
            drawColorBlock(graphics, 0, footerY, screenWidth, editorRowHeight, 0x50000000);
        }
        graphics.setColor(0xFFFFD75C);
        graphics.drawLine(1, footerY + 1, screenWidth, footerY + 1);
        spriteSheet.paintFrame(graphics, 42, 1, footerY + 1, 0, 0, 0);
        drawLabel(graphics, 0xFFFFD75C, 0, getString(14) + (languageIndex == 1 ? " :" : ":"), 12,
                footerY + editorRowStep / 4 + 3, 20);
        String nameLabel = getString(14) + (languageIndex == 1 ? " :" : ":");
        font.measureText(nameLabel);
        int nameX = 12 + Sprite.textWidth + 3;
        int nameY = footerY + editorRowStep / 4 + 3;
        if (nameEdited || editorStep > 0) {
            drawLabel(graphics, 0xFFFFFF, 0, nameText, nameX, nameY, 20);
        }
        if (editorStep > 0) {
            int arrowX = nameX - spriteSheet.frameModules[(spriteSheet.frameModuleStart[38] << 2) + 1];
            if (nameText.length() > 1) {
                String sub = nameText.substring(0, nameText.length() - 1);
                font.measureText(sub);
                arrowX += Sprite.textWidth;
            }
            spriteSheet.paintFrame(graphics, 38, arrowX, nameY - spriteSheet.frameModules[(spriteSheet.frameModuleStart[38] << 2) + 2] - nameArrowGap, 0, 0, 36);
            spriteSheet.paintFrame(graphics, 40, arrowX, nameY - spriteSheet.frameModules[(spriteSheet.frameModuleStart[40] << 2) + 2] + Sprite.fontHeight * 3 / 2, 0, 0, 20);
        }
        if (editorStep == 0) {
            drawColorBlock(graphics, 0, 167, screenWidth, editorRowHeight, 0x50000000);
        }
        int sin = FixedMath.sin(1024);
        int cos = FixedMath.cos(1024);
        int offsetX = (-50 * sin + 520 * cos) >> 12;
        int offsetY = (-50 * cos - 520 * sin) >> 12;
        cameraRotation.m03 = 0;
        cameraRotation.m13 = 0;
        cameraRotation.m23 = 0;
        cameraBasis.m03 = 0;
        cameraBasis.m13 = 0;
        cameraBasis.m23 = 0;
        cameraRotation.rotateX(-1024);
        cameraBasis.rotateZ(-1024);
        cameraRotation.multiply(cameraBasis);
        cameraMatrix.m00 = cameraRotation.m00;
        cameraMatrix.m01 = cameraRotation.m01;
        cameraMatrix.m02 = cameraRotation.m02;
        cameraMatrix.m03 = -((cameraRotation.m00 * offsetX + cameraRotation.m01 * offsetY + cameraRotation.m02 * 68) >> 12);
        cameraMatrix.m10 = cameraRotation.m10;
        cameraMatrix.m11 = cameraRotation.m11;
        cameraMatrix.m12 = cameraRotation.m12;
        cameraMatrix.m13 = -((cameraRotation.m10 * offsetX + cameraRotation.m11 * offsetY + cameraRotation.m12 * 68) >> 12);
        cameraMatrix.m20 = cameraRotation.m20;
        cameraMatrix.m21 = cameraRotation.m21;
        cameraMatrix.m22 = cameraRotation.m22;
        cameraMatrix.m23 = -((cameraRotation.m20 * offsetX + cameraRotation.m21 * offsetY + cameraRotation.m22 * 68) >> 12);
        graphics3D.bindTarget(graphics);
        setAngle(0x12C);
        backdrop.setColorClearEnable(false);
        graphics3D.clear(backdrop);
        previewGolfer.render(cameraMatrix);
        graphics3D.releaseTarget();
        previewGolfer.endRender();
        if (editorStep == 0) {
            drawSoftKeys(graphics, getString(89), getString(87));
        } else {
            drawSoftKeys(graphics, nameLength < 3 ? null : getString(89), getString(87));
        }
        if ((pressedKeys & 0x1400000) != 0) {
            if (editorStep > 0) {
                editorStep = 0;
            } else {
                clearLevelCache();
                previewGolfer.setCharacter(8);
                previewGolfer.loadModel();
                System.gc();
                state = 0;
                nextState = 6;
            }
        }
        if (editorStep == 0) {
            if ((pressedKeys & 0x202000) != 0) {
                editorStep = 1;
            }
        } else if ((pressedKeys & 0x200000) != 0 && nameLength >= 3) {
            state = 0;
            nextState = 27;
        }
    }

    // Rebuilds the player name from the letter slots and applies the editing keys.
    private final void editPlayerName() {
        nameText = "";
        for (int i = 0; i < nameLength; i++) {
            nameText += (i > 0 ? Character.toLowerCase(letters[i]) : Character.toUpperCase(letters[i]));
        }
        if ((pressedKeys & 0x801000) != 0) {
            if (nameLength > 1) {
                nameLength--;
            }
        } else if ((pressedKeys & 0x4000) != 0) {
            nameEdited = true;
            if (nameLength < 8) {
                letters[nameLength++] = 'A';
            }
        } else if ((pressedKeys & 0x400) != 0) {
            nameEdited = true;
            char newLetter = (char) (letters[nameLength - 1] - 1);
            if (newLetter < ' ') {
                newLetter = 'Z';
            }
            if (newLetter == '=') {
                newLetter = '<';
            }
            letters[nameLength - 1] = newLetter;
        } else if ((pressedKeys & 0x10000) != 0) {
            nameEdited = true;
            char newLetter = (char) (letters[nameLength - 1] + 1);
            if (newLetter > 'Z') {
                newLetter = ' ';
            }
            if (newLetter == '=') {
                newLetter = '>';
            }
            letters[nameLength - 1] = newLetter;
        }
        nameText = "";
        for (int i = 0; i < nameLength; i++) {
            nameText += (i > 0 ? Character.toLowerCase(letters[i]) : Character.toUpperCase(letters[i]));
        }
    }

    int counter2;

    final void paintConfirmPlayer(Graphics graphics) {
        if (state == 1) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(background, 0, 0, 20);
            for (int i = 0; i < 5; i++) {
                drawLabel(graphics, 0xFFFFFF, 0, getString(23 + i), screenWidth >> 1, 35 + i * 15, 17);
            }
            drawSoftKeys(graphics, getString(84), getString(85));
        }
        if ((pressedKeys & 0x1400000) != 0) {
            state = 0;
            editorStep = 1;
            nextState = 26;
        } else if ((pressedKeys & 0x200000) != 0) {
            customPlayer = new MenuItem(true, nameText);
            customPlayer.setCharacter(editorCharacter + 1);
            for (int i = 0; i < 4; i++) {
                customPlayer.upgrades[i] = 0;
            }
            customPlayer.initialize();
            state = 0;
            nextState = 18;
            clearLevelCache();
            previewGolfer.setCharacter(8);
            previewGolfer.loadModel();
            System.gc();
        }
    }

    final void renderLanguageSelect(Graphics graphics) {
        try {
            if (state == 1) {
                showPreview = false;
                markLocked = false;
                subState = 0;
                menuCursor = 0;
                title = getString(59);
                labels = new String[6];
                menuEnabled = new boolean[6];
                for (int i = 0; i < 6; i++) {
                    labels[i] = getString(60 + i);
                    menuEnabled[i] = true;
                }
                drawMenuScreen(graphics);
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception, "doSelectLanguage");
        }
        try {
            if ((pressedKeys & 0x202000) != 0) {
                playSound(8, 1, 100, 1);
                // The highlighted row, 0-5, becomes languageIndex before loadStringTable runs.
                languageIndex = menuCursor;
                loadStringTable();
                state = 0;
                nextState = 8;
            } else {
                updateMenu(graphics);
                drawSoftKeys(graphics, getString(89), null);
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception, "doSelectLanguage-2");
        }
    }

    static int savedScore;

    final void paintResetConfirm(Graphics graphics) {
        if (state == 1) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(background, 0, 0, 20);
            for (int i = 0; i < 5; i++) {
                drawLabel(graphics, 0xFFFFFF, 0, getString(263 + i), screenWidth >> 1, 25 + i * 15, 17);
            }
            drawSoftKeys(graphics, getString(84), getString(85));
        }
        if ((pressedKeys & 0x1400000) != 0) {
            state = 0;
            nextState = 10;
        } else if ((pressedKeys & 0x202000) != 0) {
            customPlayer = null;
            // Only the first hole stays not done; opponentLocked needs at least 5 slots and
            // tournamentLocked 3.
            opponentLocked[0] = false;
            for (int i = 1; i < 5; i++) {
                opponentLocked[i] = true;
            }
            tournamentLocked[0] = false;
            tournamentLocked[1] = true;
            tournamentLocked[2] = true;
            state = 0;
            isDemoMode = false;
            nextState = 6;
        }
    }

    static String archivePath;
    static int[] entryOffsets;
    static byte[][] cache;

    /**
     * Archive layout: a 2-byte little-endian count N, then N 4-byte little-endian offsets, then
     * the entry bytes. The last offset only marks the end, so there are N-1 entries, entry i
     * spanning entryOffsets[i] to entryOffsets[i+1]; entryOffsets {0, 10, 10, 25} give entries of 10, 0 and 15
     * bytes. A missing or short resource is logged and gives false.
     */
    static final boolean loadResourceFile(String path, boolean loadData) {
        releaseResources();
        archivePath = path;
        try {
            System.gc();
            InputStream stream = "a".getClass().getResourceAsStream(path);
            System.gc();
            offsetCount = stream.read() & 0xFF;
            offsetCount += (stream.read() & 0xFF) << 8;
            entryOffsets = new int[offsetCount];
            for (int i = 0; i < offsetCount; i++) {
                entryOffsets[i] = stream.read() & 0xFF;
                entryOffsets[i] += (stream.read() & 0xFF) << 8;
                entryOffsets[i] += (stream.read() & 0xFF) << 16;
                entryOffsets[i] += (stream.read() & 0xFF) << 24;
            }
            if (loadData) {
                cache = new byte[offsetCount][];
                for (int i = 0; i < offsetCount - 1; i++) {
                    int len = entryOffsets[i + 1] - entryOffsets[i];
                    if (len > 0) {
                        cache[i] = new byte[len];
                        new DataInputStream(stream).readFully(cache[i]);
                    }
                }
            }
            stream.close();
            System.gc();
            return true;
        } catch (Exception exception) {
            ErrorLogger.log(exception, "Lib_Open(" + path + ")");
            return false;
        }
    }

    static final void releaseResources() {
        archivePath = null;
        entryOffsets = null;
        cache = null;
        offsetCount = 0;
        Thread.yield();
        System.gc();
        Thread.yield();
    }

    static final void releaseResource(int index) {
        // The last offset is only an end marker, so valid indices run from 0 to offsetCount-2.
        if (index < 0 || index >= offsetCount - 1 || cache == null) {
            return;
        }
        cache[index] = null;
    }

  static int cursorRow;
  static long sideNormalX;
  static long sideNormalZ;
  static long topNormalY;
  static long topNormalZ;
  static int angle;
  public static float projScaleX;
  public static float projScaleY;
  static Sprite igpArrowSprite;
  static Sprite[] igpPageSprites;
  static String[] igpPageTitles;
  static int igpLinkCount;
  static int igpListTop;
  static boolean initialized;
  static Sprite igpFont;
  static int igpFrameCount;

  /**
   * Valid indices run 0 to offsetCount-2, because an entry's size is the gap to the next offset in
   * entryOffsets. A zero-size entry gives null.
   */
  static final byte[] readEntry(int index, boolean direct) {
    if (index >= 0 && index < offsetCount - 1) {
      int size = entryOffsets[index + 1] - entryOffsets[index];
      if (size == 0) return null;
      if (cache != null) {
        if (direct) {
          byte[] copy = new byte[size];
          System.arraycopy(cache[index], 0, copy, 0, size);
          return copy;
        }
        return cache[index];
      }
      // Not cached: read the entry straight from the archive resource
      byte[] data = null;
      try {
        InputStream in;
        (in = "a".getClass().getResourceAsStream(archivePath)).skip(2 + offsetCount * 4 + entryOffsets[index]);
        data = new byte[size];
        new DataInputStream(in).readFully(data);
        in.close();
      } catch (Exception ex) {
        ErrorLogger.log(ex, "Lib[" + archivePath + "]->GetData(" + index + ", " + direct + ")");
      }
      System.gc();
      return data;
    }
    return null;
  }

  static final void setEntry(int n, byte[] entryData, byte[] entryIndex) {
    stringData[n] = entryData;
    if (entryIndex != null) {
      int count = (entryIndex[0] & 0xFF) | ((entryIndex[1] & 0xFF) << 8);
      stringEnds[n] = new short[count];
      for (int i = 0; i < count; i++)
        stringEnds[n][i] = (short) ((entryIndex[2 + i * 2] & 0xFF) + ((entryIndex[3 + i * 2] & 0xFF) << 8));
    } else {
      buildIndex(n);
    }
  }

  static final void clearEntry(int n) {
    stringEnds[n] = null;
    stringData[n] = null;
    System.gc();
  }

  static final void buildIndex(int n) {
    int count = 0;
    for (int i = 0; i < stringData[n].length; i++)
      if (stringData[n][i] == 0) count++;
    stringEnds[n] = new short[count];
    int idx = 0;
    for (int i = 0; i < stringData[n].length; i++)
      if (stringData[n][i] == 0) stringEnds[n][idx++] = (short) (i + 1);
  }

  static final String getString(int id) {
    if (stringData[0] != null && id >= 0 && id < stringEnds[0].length) {
      int start = (id == 0) ? 0 : stringEnds[0][id - 1] & 0xFFFF;
      int length = (stringEnds[0][id] & 0xFFFF) - start - 1;
      if (length == 0) return "";
      return new String(stringData[0], start, length);
    }
    System.out.println("ERROR: GetString(0, " + id + ")");
    return "???";
  }

  static final void drawLabel(Graphics g, int colour, int rgb, String text, int x, int y, int anchor) {
    switch (colour) {
      case 16438388:
        font.setPalette(5);
        break;
      case 16766812:
      case 16766071:
        font.setPalette(5);
        break;
      case 12171705:
        font.setPalette(4);
        break;
      case 16711680:
        font.setPalette(2);
        break;
      case 15400704:
        font.setPalette(6);
        break;
      case 52479:
        font.setPalette(7);
        break;
      case 16777215:
        if (rgb == 2694300) font.setPalette(9);
        else if (rgb == 0) font.setPalette(0);
        else font.setPalette(11);
        break;
      case 15173139:
        font.setPalette(1);
        break;
      case -10404:
        font.setPalette(8);
        break;
      default:
        font.setPalette(0);
    }
    font.drawText(g, text, x, y + 2, anchor);
  }

  static final void setAngle(int angle) {
    if (MenuScreen.angle == angle) return;
    MenuScreen.angle = angle;
    double sine;
    double cosine;

    // 4096 angle units equal pi radians, so 1024 is 45 degrees and its cotangent cotY is 1.
    sine = Math.sin(MenuScreen.angle * Math.PI / 4096.0);
    cosine = Math.cos(MenuScreen.angle * Math.PI / 4096.0);
    final double cotY = cosine / sine;
    final double ratio = (double) screenWidth / (double) screenHeight;
    final double cotX = cotY / ratio;
    final double lengthX = Math.sqrt(1.0 + cotX * cotX);
    final double lengthY = Math.sqrt(1.0 + cotY * cotY);
    projScaleX = (float) cotX;
    projScaleY = (float) cotY;

    // These fields hold unit vectors in fixed point, where 16384 is 1.0. At angle 1024 on a square
    // screen, lengthX is sqrt 2 and d1 is about 11585, so sideNormalX and sideNormalZ are both
    // about -11585.
    double d1 = cotX * 16384.0 / lengthX;
    double d2 = -16384.0 / lengthX;
    sideNormalX = -(long) d1;
    sideNormalZ = (long) d2;
    d1 = cotY * 16384.0 / lengthY;
    d2 = -16384.0 / lengthY;
    topNormalY = -(long) d1;
    topNormalZ = (long) d2;
    float fovAngle = 45.0F * MenuScreen.angle / 512.0F;
    camera.setPerspective(fovAngle + 8.0F, (float) ratio, 40.0F, 32767.0F);

    float[] array = new float[16];
    array[0] = projScaleX;
    array[5] = projScaleY;
    array[10] = -1.0024445F;
    array[11] = -80.09778F;
    array[14] = -1.0F;
    cameraTransform.set(array);
  }

  static final void pushKey(int n) {
    System.arraycopy(keyHistory, 1, keyHistoryScratch, 0, 3);
    System.arraycopy(keyHistoryScratch, 0, keyHistory, 0, 3);
    keyHistory[3] = n;
    System.arraycopy(unlockKeys, 1, unlockKeysScratch, 0, 3);
    System.arraycopy(unlockKeysScratch, 0, unlockKeys, 0, 3);
    unlockKeys[3] = n;
  }

  /**
   * True only when the last four pushed values equal unlockCodeMasks in order. A match also clears
   * the opponentLocked and tournamentLocked flags.
   */
  static final boolean checkUnlockCode() {
    for (int i = 0; i < 4; i++)
      if (unlockKeys[i] != unlockCodeMasks[i]) return false;
    for (int i = 0; i < 5; i++)
      opponentLocked[i] = false;
    for (int i = 0; i < 3; i++)
      tournamentLocked[i] = false;
    return true;
  }

  static final void rechargeCharges() {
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

  final void resetHoleScores() {
    if (MenuScreen.players == null) return;
    for (int i = 0; i < 2; i++) {
      if (players[i] == null) continue;
      // Each player present gets 36 slots set to NOT_PLAYED. Null players are skipped.
      players[i].holeScores = new int[36];
      for (int j = 0; j < 36; j++)
        players[i].holeScores[j] = MenuItem.NOT_PLAYED;
    }
  }

  final void enterIgp() {
    igpFont = font;
    if (igpUrls == null) initIgpLinks();
    // This loop stops at the first table that is not null, so at least one table must survive
    // initIgpLinks.
    for (igpPage = 0; igpUrls[igpPage] == null; igpPage++)
      ;
    igpLinkSlots = new int[4];
    collectIgpLinks();
    if (igpPageSprites == null) nextState = 39;
    else nextState = 40;
    if (!initialized) {
      initialized = true;
    }
    igpFont.setLineSpacing(3);
  }

  final void freeIgp() {
    igpPageSprites = null;
    igpArrowSprite = null;
    igpUrls = null;
    igpPageTitles = null;
    helpTexts = null;
    igpLinkSlots = null;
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
      if (frameNumber[n] + 1 >= screens[n].sequenceLength(animId[n]))
        animDone[n] = true;
    }
  }

  final void drawIgpLoading(Graphics g) {
    g.setColor(-15044860);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.fillRect(0, 0, screenWidth, screenHeight);
    igpFont.setPalette(1);
    igpFont.drawText(g, getString(349), screenWidth - 2, screenHeight - 2, 40);
    if (background == null) loadSplashImage();
    g.drawImage(background, 0, 0, 20);
    drawSprite(1, g, screenWidth >> 1, screenHeight - boardWidth);
    g.setColor(-15044860);
    g.fillRect(0, screenHeight - boardWidth - (boardHeight >> 1) + boardDepth, screenWidth, boardDepth);
    g.fillRect(0, screenHeight - boardWidth + (boardHeight >> 1) - (boardDepth << 1), screenWidth, boardDepth);
  }

  final void loadIgp(Graphics g) {
    switch (state) {
      case 0:
        loadResourceFile("/igp", true);
        animId[1] = 2;
        frameIndex[1] = 0;
        frameNumber[1] = 0;
        animDone[1] = false;
        break;
      case 1:
        igpPageSprites = new Sprite[7];
        break;
      case 4:
        igpArrowSprite = new Sprite();
        igpArrowSprite.load(readEntry(0 + baseIndex, false), 0);
        igpArrowSprite.cachePalette(0, 0, -1, -1);
        igpArrowSprite.releaseModuleData();
        break;
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        // States 5 to 9 fill igpPageSprites[0..4] from entries baseIndex+1 to baseIndex+5.
        igpPageSprites[state - 5] = new Sprite();
        igpPageSprites[state - 5].load(readEntry(state - 5 + 1 + baseIndex, false), 0);
        releaseResource(state - 5 + 1 + baseIndex);
        break;
      case 11:
        releaseResources();
        igpPageSprites[5] = igpPageSprites[4];
        igpPageSprites[3] = igpPageSprites[4] = igpPageSprites[3];
        igpPageTitles = new String[7];
        igpPageTitles[0] = getString(384);
        igpPageTitles[1] = getString(385);
        igpPageTitles[2] = getString(386);
        igpPageTitles[3] = getString(387);
        igpPageTitles[4] = getString(388);
        // igpPageTitles[5] stays null, so screen 5 draws no headline.
        igpPageTitles[6] = getString(389);
        helpTexts = new String[8];
        for (int i = 0; i < 7; i++)
          helpTexts[i] = getString(i + 390);
        helpTexts[7] = helpTexts[3];
        break;
    }
    drawIgpLoading(g);
    if (animDone[1]) {
      state = -1;
      nextState = 40;
    }
  }

  static final void initIgpLinks() {
    igpUrls = new String[7][];
    for (int i = 0; i < 7; i++)
      if (((1 << i) & 0x18) != 0) igpUrls[i] = new String[4];
      else igpUrls[i] = new String[1];

    igpUrls[0][0] = GloftPG073D.instance.getAppProperty("URL-RF07");
    igpUrls[1][0] = GloftPG073D.instance.getAppProperty("URL-ASR3");
    igpUrls[2][0] = GloftPG073D.instance.getAppProperty("URL-MD3D");
    igpUrls[3][0] = GloftPG073D.instance.getAppProperty("URL-WH-TO07");
    igpUrls[3][1] = GloftPG073D.instance.getAppProperty("URL-WH-GANG");
    igpUrls[3][2] = GloftPG073D.instance.getAppProperty("URL-WH-RRRA");
    igpUrls[3][3] = GloftPG073D.instance.getAppProperty("URL-WH");
    igpUrls[4][0] = GloftPG073D.instance.getAppProperty("URL-BS-MMN");
    igpUrls[4][1] = GloftPG073D.instance.getAppProperty("URL-BS-BRBO");
    igpUrls[4][2] = GloftPG073D.instance.getAppProperty("URL-BS-PB07");
    igpUrls[4][3] = GloftPG073D.instance.getAppProperty("URL-BS");
    igpUrls[5][0] = GloftPG073D.instance.getAppProperty("URL-SPORTS");
    igpUrls[6][0] = GloftPG073D.instance.getAppProperty("URL-OPERATOR");
    // Values of three characters or fewer are dropped; "DEL" marks a removed entry
    for (int i = 0; i < 7; i++) {
      int dels = 0, links = 0;
      for (int j = 0; j < igpUrls[i].length; j++) {
        if (igpUrls[i][j] == null) continue;
        if (igpUrls[i][j].length() <= 3) {
          if (igpUrls[i][j].toUpperCase().equals("DEL")) dels++;
          igpUrls[i][j] = null;
        } else {
          links++;
        }
      }
      if (igpUrls[i].length == dels || (links == 0 && ((1 << i) & 0x47) == 0))
        igpUrls[i] = null;
    }
  }

  static final void collectIgpLinks() {
    selected = 0;
    // For tables 3 and 4, igpLinkSlots collects the slots that are not null, and igpLinkCount
    // counts them.
    if (((1 << igpPage) & 0x18) != 0) {
      igpLinkCount = 0;
      for (int i = 0; i < 4; i++)
        if (igpUrls[igpPage][i] != null) igpLinkSlots[igpLinkCount++] = i;
      igpListTop = screenHeight / 2 + 14 - 36 * igpLinkCount / 2;
      igpListTop = (igpListTop < 85) ? 85 : igpListTop;
    } else {
      igpLinkSlots[0] = 0;
    }
  }

  final void updateIgp(Graphics g) {
    if ((pressedKeys & 0x202000) != 0) {
      if (igpUrls[igpPage][igpLinkSlots[selected]] != null) openLink = true;
      return;
    }
    if ((pressedKeys & 0x1400000) != 0) {
      igpFont.setLineSpacing(2);
      nextState = 6;
      state = 0;
      freeIgp();
      return;
    }
    if ((pressedKeys & 0x1004) != 0) {
      do igpPage = ((igpPage + 7) - 1) % 7;
      while (igpUrls[igpPage] == null);
      collectIgpLinks();
    } else if ((pressedKeys & 0x4008) != 0) {
      do igpPage = (igpPage + 1) % 7;
      while (igpUrls[igpPage] == null);
      collectIgpLinks();
    }
    if (((1 << igpPage) & 0x18) != 0) {
      if ((pressedKeys & 0x10002) != 0) selected = (selected + 1) % igpLinkCount;
      else if ((pressedKeys & 0x401) != 0) selected = ((selected + igpLinkCount) - 1) % igpLinkCount;
    }
    drawIgpPage(g);
  }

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

  static final void drawIgpPage(Graphics g) {
    String text = null;
    igpFont.setPalette(0);
    if (igpPage == 5) drawGradient(g, 41640, 8483);
    else drawGradient(g, 255, 0);
    if (((1 << igpPage) & 0x58) != 0) {
      igpFont.setPalette(2);
      igpFont.drawText(g, igpPageTitles[igpPage], screenWidth / 2, 55, 3);
      igpFont.setPalette(0);
    }
    switch (igpPage) {
      case 0:
      case 1:
      case 2:
        igpPageSprites[igpPage].paintFrame(g, 0, screenWidth >> 1, (screenHeight >> 1) - igpFont.getLineHeight(), 0, 0, 0);
        if (igpPageTitles[igpPage] != null)
          igpFont.drawText(g, igpPageTitles[igpPage], screenWidth >> 1,
              (screenHeight + igpPageSprites[igpPage].frameHeight(0) >> 1) + igpFont.getLineHeight(), 3);
        break;
      case 3:
      case 4: {
        int base = (igpPage - 3) * 4;
        short[] sizes;
        for (int i = igpListTop, j = 0; j < igpLinkCount; j++) {
          int x = igpArrowSprite.widths[0] - 10;
          byte w = igpPageSprites[igpPage].widths[0];
          int x2 = (x << 1) + w;
          igpPageSprites[igpPage].paintFrame(g, base + igpLinkSlots[j], x2, i, 0, 0, 0);
          sizes = igpFont.wrapText(helpTexts[base + igpLinkSlots[j]], screenWidth - (x << 1) - ((w << 2) - 4));
          igpFont.drawWrappedText(g, helpTexts[base + igpLinkSlots[j]], sizes, (w << 1) - 2 + (x << 1),
              i, 0, -1, 6);
          i += 36;
        }
        break;
      }
      case 5: {
        byte w = igpArrowSprite.widths[0];
        igpPageSprites[igpPage].paintFrame(g, 0, screenWidth / 2, 40, 0, 0, 3);
        short[] sizes = igpFont.wrapText(getString(397), screenWidth - (w << 1) - (w >> 1));
        igpFont.drawWrappedText(g, getString(397), sizes, screenWidth / 2, screenHeight / 2, 0, -1, 3);
        break;
      }
      case 6: {
        short[] sizes = igpFont.wrapText(getString(398), screenWidth - 48);
        igpFont.drawWrappedText(g, getString(398), sizes, screenWidth / 2, screenHeight / 2, 0, -1, 3);
        break;
      }
    }

    int frame = igpFrameCount % 5;
    igpArrowSprite.drawAt(g, 0, frame, 0, screenHeight / 2, 0, 0, 0);
    igpArrowSprite.drawAt(g, 1, frame, screenWidth, screenHeight / 2, 0, 0, 0);

    if ((igpFrameCount % (4 * 2)) < 4 && igpUrls[igpPage][igpLinkSlots[igpLinkSlots[selected]]] != null) {
      switch (igpPage) {
        case 0:
        case 1:
        case 2:
          text = getString(400);
          igpFont.measureText(text);
          int w = (Sprite.textWidth + 2 * igpFont.widths[0]) & 255;
          int h = (Sprite.fontHeight + igpFont.heights[0]) & 255;
          g.setColor(16711680);
          g.fillRect((screenWidth - w) / 2, (screenHeight - h) / 2, w, h);
          igpFont.drawText(g, text, screenWidth / 2, screenHeight / 2 - 1, 3);
          break;
        case 5:
        case 6:
          text = getString(399);
          igpFont.measureText(text);
          w = (Sprite.textWidth + 2 * igpFont.widths[0]) & 255;
          h = (Sprite.fontHeight + igpFont.heights[0]) & 255;
          g.setColor(16711680);
          g.fillRect((screenWidth - w) / 2, (screenHeight - h) / 2 + 60, w, h);
          igpFont.drawText(g, text, screenWidth / 2, screenHeight / 2 + 60, 3);
          break;
      }
    }
    if (((1 << igpPage) & 0x18) != 0) {
      int x = igpArrowSprite.widths[0] - 10;
      byte w = igpPageSprites[igpPage].widths[0];
      int y = igpListTop - 18 + 36 * selected;
      g.setColor(16711680);
      g.drawRect(w + x, y, screenWidth - (w << 1) - (x << 1), 36);
      g.drawRect(w + x, y + 1, screenWidth - (w << 1) - (x << 1), 34);
    }
    drawSoftKeys(g, null, getString(87));
    igpFrameCount++;
  }
}
