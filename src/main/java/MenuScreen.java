import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;
import javax.microedition.media.Player;

final class MenuScreen implements Runnable
{

    static boolean loadingDone = false;
    static long tickMs = 0L;
    static long time = 0L;
    static String statusText;
    static boolean[] flags = {false, false, false, false};
    /**
     * Flag bits for each deviceCodes entry, in the same order; 4 is bit 2, which raises flags[2].
     */
    static short[] platformCodes = {0, 0, 4, 4, 4, 4};
    /**
     * Bit i of menuStates[0] raises flags[i] on every device; the initial 2 raises flags[1].
     */
    static short[] menuStates = {2, 0, 0, 0};
    // Sorted for the binary search in lookupPlatformCode.
    static String[] deviceCodes = {"6234#", "E50##", "N70##", "N72##", "N90##", "N93##"};
    static Background background;
    static final int[] holePars;
    static final int[] difficultyTiers;
    static final int[][] clubTable;
    static final int[][][] shotRanges;
    static final int[][] chanceTable;
    static final int[] prizeMoney;
    private static final int[][] holeDistances;
    static final int[] holeCounts;
    static Sprite logoSprite;
    static Sprite fontSprite;
    static int scrollOffset;
    static int selectedIndex;
    static int frameCounter;
    static int loadStep;
    static int menuIndex;
    static int holeIndex;
    static int strokeCount;
    int returnState = -1;
    int nextState;
    boolean sfxEnabled;
    int menuItemCount;
    static int currentHole;
    static int difficultyLevel;
    static boolean gamePaused;
    int cursorX;
    int cursorY;
    static int gameMode;
    static Model[] models;
    static Model ballModel;
    static Model flagModel;
    static Model holeModel;
    static Model arrowModel;
    private static Course course;
    long lastFrameTime;
    long frameStartMs;
    long deltaTime;
    static Graphics3D graphics3D;
    static Mesh terrainMesh;
    static Transform transform;
    static boolean needsRedraw;
    static boolean soundOn;
    static boolean vibrationOn;
    static boolean demoRunning;
    static int scoreTotal;
    static int windSpeed;
    static int windDirection;
    static int ballState;
    static int shotPower;
    static int aimAngle;
    static boolean[] courseUnlocked;
    static boolean[] modeUnlocked;
    byte ballIndex;
    int menuCursor;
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
    public static boolean isDemoMode;
    public static int difficulty;
    public static PlayerProfile[] players;
    static int playerCount;
    Random random = new Random();
    static int gridWidth;
    static int gridHeight;
    static int selectedCourse;
    static String messageText;
    static float cameraX;
    static float cameraY;
    static float cameraZ;
    static float cameraAngle;
    static int screenWidth;
    static int screenHeight;
    static Sprite iconSprite;
    static Sprite arrowSprite;
    static Sprite flagSprite;
    LcdCanvas displayCanvas;
    OverlayCanvas glCanvas;
    static String[] configValues;
    static int CFG_COUNT;
    static int[] configNumbers;
    static boolean scoresLoaded;
    static int seedValue;
    static Sprite windSprite;
    static int animFrame;
    static Sprite[] playerSprites;
    static Image fontImage;
    private boolean paused;
    static int tileSize;
    static int lineHeight;
    private int scrollSpeed;
    private static Stopwatch holeTimer;
    private static Stopwatch roundTimer;
    private static Stopwatch shotTimer;
    InputHandler inputHandler = new InputHandler(null);
    static int maxHoleStrokes;
    private static int savedHole;
    private static int savedCourse;
    private static int savedMode;
    private static Model[] ballModels;
    private static int fadeLevel;
    private static int fadeStep;
    private static int fadeTarget;
    private int[] pressedTimers = new int[4];
    private int keyState;
    public int ballX;
    public int ballY;
    public int ballZ;
    public int ballVelX;
    public int ballVelY;
    public int ballVelZ;
    static String errorText;
    private int textScroll;
    static int frameRate;
    static int menuColumns;
    private int blinkCounter;
    private boolean[] keyPressedFlags;
    private int holdTime;
    public int targetX;
    public int targetY;
    public int targetZ;
    public int targetAngle;
    private byte menuFrame = 0;
    static int maxPower;
    static int holesPerCourse;
    static int lastKey;
    static int courseIndex;
    static int fontWidth;
    static String playerName;
    static short[] heightMap;
    static int[] gridCells;
    static int gridCount;
    static int gridStep;
    private int bgPosY = 0;
    static int marginX;
    static int marginY;
    static int textColor;
    static int fontHeight;
    static boolean firstRun;
    static String inputText;
    static String inputBuffer;
    static int inputLength;
    static int maxInputLength;
    static int softkeyHeight;
    static byte[] holeScores;
    static byte[] bestHoleScores;
    static int scoreIndex;
    static int highscoreCount;
    static int highscoreIndex;
    static byte[] saveData;
    static int saveVersion;
    private int[] shotPathX;
    private int shotPathLength;
    private boolean shotInFlight;
    private boolean ballLanded;
    static int zoomLevel;
    static int zoomStep;
    static int horizonY;
    private static int[] terrainColors;
    static int fieldOfView;
    static int nearClip;
    static int farClip;
    static int cameraHeight;
    private static int lastWind;
    private static int windTimer;
    String pendingText = null;
    static final int[] actionKeyMasks;
    static int pressedKeys;
    String labelLeft;
    String labelRight;
    String labelCenter;
    int labelWidth;
    int labelHeight;
    static int[][] scoreCard;
    static int[] totalScores;
    static int maxPlayers;
    Random windRandom = new Random();
    private static byte soundIndex;
    private static boolean soundPlaying;
    private static int soundVolume;
    private static boolean soundLoaded;
    static int state;
    static long playTime;
    static long bestTime;
    static long startTime;
    static long pauseTime;
    static Image mOffscreen;
    static Graphics mOffscreenGraphics;
    static Graphics screenGraphics;
    static boolean redrawAll;
    static int clipX;
    static int clipY;
    static int clipWidth;
    static int clipHeight;
    private static int shakeX;
    private static int shakeY;
    static Random sharedRandom;
    static int animSpeed;
    static byte[] singleByte;
    private int bgMenuAlpha = 0;
    private int[] nameChars = {41, 41, 41};
    private int nameCursor;
    private int nameLength;
    static int keyTimeout;
    static int keyRepeatDelay;
    static int keyRepeatRate;
    static char[] nameBuffer;
    static String defaultName;
    static int keyIndex;
    static boolean keyLocked;
    static Player[] musicPlayers;
    static Player[] sfxPlayers;
    static Player currentPlayer;
    static final int[] soundTypes;
    static int currentMusic;
    static int currentSfx;
    private boolean musicPaused;
    static String versionText;
    static int loopCount;
    static int[] soundLengths;
    static byte[][] soundData;
    static byte[][] levelData;
    static short[][] levelOffsets;
    private static String versionKey;
    private static String storeName;
    static long frameStartTime;
    static long lastRenderTime;
    static long renderTime;
    static long idleTime;
    static int renderMode;
    public static float cameraYaw;
    public static float cameraPitch;
    static Camera camera;
    public static Transform cameraTransform;
    static boolean cameraReady;
    static int[] keyDown;
    static int[] keyUp;
    static int[] keyHeld;
    static int[] keyRepeat;
    static final int[] directionMasks;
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
    int[] frameIndex = new int[2];
    int[] frameNumber = new int[2];
    int[] animId = new int[2];
    boolean[] animDone = new boolean[2];
    int boardWidth = 42;
    int boardHeight = 32;
    int boardDepth = 2;
    static int maxZoom;
    static boolean showGrid;
    static boolean showPath;
    static boolean showInfo;
    static int lastState;

    static
    {
        String[] deviceNames = {"6234", "E50", "N70", "N72", "N90", "N93"};
        background = new Background();
        holePars = new int[]{4, 5, 4, 3, 5, 4, 3, 4, 4, 4, 4, 4, 4, 3, 5, 4, 3, 5, 4, 3, 5, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 3,
                3, 5, 4, 4};
        difficultyTiers = new int[]{0, 0, 1, 1, 2};
        clubTable = new int[][]{{0, 2, 1, 1}, {1, 2, 3, 3}, {2, 4, 4, 2}, {3, 3, 3, 5}, {4, 5, 5, 5}};
        shotRanges = new int[][][]{{{1, 3}, {-5, -2}, {-11, -9}}, {{2, 4}, {-4, -1}, {-10, -7}}, {{3, 5}, {-2, 0}, {-8, -5}},
                {{4, 6}, {-1, 1}, {-6, -4}}, {{5, 7}, {0, 2}, {-5, -3}}, {{6, 8}, {1, 3}, {-6, -2}},
                {{9, 11}, {4, 7}, {-1, 3}}, {{9, 11}, {4, 7}, {-1, 3}}};
        chanceTable = new int[][]{{3, 20, 60, 90}, {10, 40, 80, 95}, {15, 50, 80, 97}};
        prizeMoney = new int[]{25000, 100000, 250000, 1000000};
        holeDistances = new int[][]{{275, 389, 279, 103, 385, 290, 102, 311, 242, 293, 301, 275, 286, 97, 378, 258, 121, 313, 275,
                389, 279, 103, 385, 290, 102, 311, 242, 293, 301, 275, 286, 97, 378, 258, 121, 313},
                {303, 430, 324, 142, 438, 325, 136, 367, 273, 318, 359, 341, 298, 120, 458, 284, 142, 384, 275, 389,
                279, 103, 385, 290, 102, 311, 242, 293, 301, 275, 286, 97, 378, 258, 121, 313},
                {362, 467, 401, 181, 484, 385, 157, 426, 309, 401, 404, 405, 348, 177, 511, 316, 174, 423, 275, 389,
                279, 103, 385, 290, 102, 311, 242, 293, 301, 275, 286, 97, 378, 258, 121, 313}};
        // Each course table holds 36 distances, so every holeCounts entry is 36, the same count as
        // holePars.
        holeCounts = new int[]{holeDistances[0].length, holeDistances[1].length, holeDistances[2].length};
        currentHole = 0;
        difficultyLevel = 1;
        gamePaused = false;
        graphics3D = Graphics3D.getInstance();
        transform = new Transform();
        vibrationOn = true;
        demoRunning = false;
        scoreTotal = 0;
        ballState = 0;
        courseUnlocked = new boolean[5];
        modeUnlocked = new boolean[3];
        loadProgress = 0;
        isDemoMode = false;
        players = new PlayerProfile[2];
        playerCount = 1;
        gridWidth = 0;
        gridHeight = 0;
        selectedCourse = -1;
        messageText = null;
        CFG_COUNT = 2;
        scoresLoaded = false;
        seedValue = 641;
        animFrame = 0;
        playerSprites = new Sprite[2];
        tileSize = 16;
        lineHeight = 13;
        holeTimer = new Stopwatch();
        roundTimer = new Stopwatch();
        shotTimer = new Stopwatch();
        maxHoleStrokes = 9;
        ballModels = new Model[2];
        errorText = null;
        frameRate = 25;
        menuColumns = 2;
        maxPower = 30;
        holesPerCourse = 18;
        lastKey = -1;
        fontWidth = 8;
        // gridWidth and gridHeight are still 0 here, so this array starts empty.
        gridCells = new int[gridWidth * gridHeight / 2];
        gridCount = 0;
        gridStep = 9;
        marginX = 20;
        marginY = 25;
        // 16777215 is 0xFFFFFF, white in the 24-bit RGB that Graphics.setColor takes.
        textColor = 16777215;
        fontHeight = 12;
        firstRun = true;
        inputText = "";
        inputBuffer = "";
        maxInputLength = 15;
        softkeyHeight = 4;
        // One slot per hole, matching holesPerCourse of 18.
        holeScores = new byte[18];
        bestHoleScores = new byte[18];
        highscoreCount = 5;
        saveData = new byte[8];
        saveVersion = 1;
        zoomStep = 10;
        horizonY = 48;
        fieldOfView = 90;
        nearClip = 10;
        farClip = 30;
        cameraHeight = 7;
        actionKeyMasks = new int[]{4096, 65536, 2048, 32768, 65536, 0};
        pressedKeys = 0;
        // Five rows of 18 holes, each row with its own total in totalScores.
        scoreCard = new int[5][18];
        totalScores = new int[5];
        maxPlayers = 2;
        soundLoaded = false;
        state = 0;
        playTime = 0L;
        mOffscreen = null;
        mOffscreenGraphics = null;
        redrawAll = true;
        sharedRandom = new Random();
        animSpeed = 4;
        singleByte = new byte[1];
        keyTimeout = 31;
        keyRepeatDelay = 45;
        keyRepeatRate = 4;
        char[][] keypadLetters = {{' ', '0'}, {'1', '.', ',', '?', '!', '\''}, {'a', 'b', 'c', '2'}, {'d', 'e', 'f', '3'},
                {'g', 'h', 'i', '4'}, {'j', 'k', 'l', '5'}, {'m', 'n', 'o', '6'}, {'p', 'q', 'r', 's', '7'},
                {'t', 'u', 'v', '8'}, {'w', 'x', 'y', 'z', '9'}, {'-', '+', ':', '/', '@', '&', '*'}};
        nameBuffer = new char[8];
        soundTypes = new int[]{1, 1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 2, 2, 2, 2, 1};
        currentMusic = -1;
        currentSfx = -1;
        levelData = new byte[2][];
        levelOffsets = new short[2][];
        versionKey = "MIDlet-Version";
        storeName = "VJGolf3D";
        renderMode = 0;
        camera = new Camera();
        new Transform();
        cameraTransform = new Transform();
        cameraReady = false;
        keyDown = new int[]{0, 0, 0, 0};
        keyUp = new int[]{0, 0, 0, 0};
        keyHeld = new int[]{0, 0, 0, 0};
        keyRepeat = new int[]{0, 0, 0, 0};
        int[] legacyMasks = {262144, 524288, 512, 2048};
        directionMasks = new int[]{262144, 524288, 32768, 131072};
        maxZoom = 6;
        showGrid = true;
        showPath = false;
        showInfo = false;
    }

    static final Course getCourse()
    {
        return course;
    }

    static final Model[] getModels()
    {
        return models;
    }

    MenuScreen()
    {
        // Must run before detectPlatform, which reads configValues and configNumbers.
        drawHud();
        // detectPlatform falls back to this property for vendor and model when the config gives
        // none.
        statusText = System.getProperty("microedition.platform");
        detectPlatform();
        // flags[2] picks the canvas. Here it can only come from a platform code with bit 2 set,
        // such as the 4 listed for "N70##".
        if(flags[2])
        {
            glCanvas = new OverlayCanvas(this);
            glCanvas.setFullScreenMode(true);
        } else
        {
            displayCanvas = new LcdCanvas(this);
            displayCanvas.setFullScreenMode(true);
        }
        // Both profiles are created before the worker thread starts, whatever playerCount is.
        players[0] = new PlayerProfile();
        players[1] = new PlayerProfile();
        sfxEnabled = false;
        state = 0;
        nextState = 0;
        gameMode = 1;
        course = null;
        (new Thread(this)).start();
    }

    // Reads the config archive: the first CFG_COUNT entries are strings, the rest are signed decimal numbers.
    final void drawHud()
    {
        loadResourceFile("/config", true);
        byte bytes[] = readEntry(0, false);
        byte bytes_offsets[] = readEntry(1, false);
        releaseResources();
        // Without the offset table configNumbers stays null, and detectPlatform then fails on
        // configNumbers[9].
        if(bytes_offsets != null)
        {
            // The offset table starts with a little-endian 16-bit entry count, followed by one
            // little-endian 16-bit end offset per entry.
            int entries = (bytes_offsets[0] & 0xff) | ((bytes_offsets[1] & 0xff) << 8);
            short[] _offsets = new short[entries];
            for(int i = 0; i < entries; i++)
            {
                _offsets[i] = (short)(
                    (bytes_offsets[i * 2 + 2] & 0xff) + 
                    ((bytes_offsets[i * 2 + 3] & 0xff) << 8)
                );
            }

            configValues = new String[CFG_COUNT];
            // The archive must hold at least CFG_COUNT entries; fewer makes this length negative
            // and the allocation throws.
            configNumbers = new int[entries - CFG_COUNT];

            for(int l = 0; l < CFG_COUNT; l++)
            {
                // Each offset points one past an entry's terminator byte, so an entry runs from
                // the previous offset up to its own offset minus one. Offsets {5, 9} give entry 0
                // as bytes 0 to 3 and entry 1 as bytes 5 to 7.
                int _off = (l == 0) ? 0 : (_offsets[l - 1] & 0xffff);
                int len = (_offsets[l] & 0xffff) - _off - 1;
                // A zero-length entry leaves its configValues slot null, which detectPlatform
                // treats as unset.
                if(len > 0)
                {
                    configValues[l] = new String(bytes, _off, len);
                }
            }

            for(int k = CFG_COUNT; k < entries; k++)
            {
                int _off = (k == 0) ? 0 : (_offsets[k - 1] & 0xffff);
                int len = (_offsets[k] & 0xffff) - _off - 1;
                int nres = 0;
                boolean flag = false;

                for(int m = 0; m < len; m++)
                {
                    char c = (char)(bytes[_off++] & 0xffff);
                    if(c == '-') flag = true;
                    else
                    {
                        // Every character after the first multiplies the running value by ten;
                        // when the first is '-' the value is still 0 at that point, so nothing
                        // changes. "-12" gives 1, then 12, then -12 after the loop.
                        if(flag && m > 1) nres *= 10; else
                        if(m > 0) nres *= 10;
                        // Any byte other than '-' is taken as a digit by subtracting '0'.
                        nres += c - 48;
                    }
                }

                if(flag) nres = -nres;
                configNumbers[k - CFG_COUNT] = nres;
            }

        }
    }

    final void drawBlackFrame(Graphics g)
    {
        try
        {
            g.setColor(0);
            g.setClip(0, 0, 500, 500);
            g.fillRect(0, 0, 500, 500);
            // The pause keeps the black frame visible briefly; an interrupted sleep is only
            // logged.
            Thread.sleep(50L);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Leaving state 3 here resets state to 0 and queues 2 as the next state.
        if(state == 3)
        {
            state = 0;
            nextState = 2;
        }
    }

    final void detectPlatform()
    {
        String variant = null;
        String build = null;
        int planned = -1;
        // A config variant overrides the platform prefix, and a config build of "#" counts as
        // none, so the model is then taken from the platform string.
        if(configValues != null && configValues[0] != null)
        {
            variant = configValues[0];
            if(configValues[1] != null && !configValues[1].equals("#"))
                build = configValues[1];
        }
        if(statusText != null)
        {
            if(variant == null)
                variant = statusText.substring(0, 3);
            if(variant.equalsIgnoreCase("Nok"))
                planned = 0;
            else
            if(variant.equalsIgnoreCase("Son"))
                planned = 1;
            else
            if(variant.equalsIgnoreCase("Sam"))
                planned = 2;
            int k;
            // The model is read from the platform string only for vendor 0, taking the text from
            // index 5 up to the first '/'; "Nokia6234/1.0" yields "6234".
            if(build == null && (k = statusText.indexOf("/")) != -1 && planned == 0)
                build = statusText.substring(5, k);
        }
        int bits = 0;
        if(build != null)
            bits = lookupPlatformCode(build);
        // Flags are only ever raised here, never cleared.
        applyPlatformFlags(planned, bits);
        // configNumbers needs at least ten elements. A 1 at index 9 sets flags[3], which
        // applyPlatformFlags never touches.
        if(configNumbers[9] == 1)
            flags[3] = true;
    }

    // Binary search of the model code in deviceCodes; returns its flag bits or 0.
    private final int lookupPlatformCode(String code)
    {
        int high = deviceCodes.length - 1;
        int low = 0;
        // With six codes the search starts at mid 2.
        int mid = high >> 1;
        char ch = code.charAt(0);
        int pos = 0;
        int len = code.length();
        do
        {
            if(low > high)
                break;
            char ch2 = deviceCodes[mid].charAt(pos);
            if(ch2 == ch)
            {
                pos++;
                // A match needs every character of code to agree with the start of one entry, so
                // "N70" matches "N70##". The code must be non-empty.
                if(pos == len)
                    break;
                ch = code.charAt(pos);
            } else
            if(ch2 > ch)
            {
                high = mid - 1;
                // After a mismatch the comparison restarts at the first character of the new
                // middle entry.
                mid = (high + low) >> 1;
                pos = 0;
                ch = code.charAt(0);
            } else
            {
                low = mid + 1;
                // Moving up rounds mid upward: low 3 and high 5 give 4, low 3 and high 4 also give
                // 4.
                mid = (high + low + 1) >> 1;
                pos = 0;
                ch = code.charAt(0);
            }
        } while(true);
        if(low <= high)
            return platformCodes[mid];
        return 0;
    }

    private final void applyPlatformFlags(int vendor, int vendor_codes)
    {
        for(int i = 0; i < 3; i++)
        {
            // Only bits 0 to 2 are applied, so flags[3] is left to detectPlatform.
            if((menuStates[0] & (1 << i)) != 0)
                flags[i] = true;
        }

        // vendor_codes comes from lookupPlatformCode; 0 means no model matched and only
        // menuStates[0] applies.
        if(vendor_codes != 0)
        {
            for(int i = 0; i < 3; i++)
            {
                if((vendor_codes & (1 << i)) != 0)
                    flags[i] = true;
            }

        }
    }
}
