import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;

/**
 * Runs the menu screens. Each handler builds its entries only when frame is 1 and reads input from
 * the keys bit mask. state picks the screen, and returnState says where the back key leads.
 */
final class MenuScreen implements Runnable {
    static long lastTime = 0L;
    static long elapsedTime = 0L;
    static String statusText;
    static boolean[] flags = {false, false, false, false};
    private static Background backdrop;
    static final int[][] templateAreas;
    int returnState = -1;
    int state;
    boolean shown;
    static int currentPlayer;
    static int startHole;
    static boolean debugMenu;
    static int playerCount;
    static MenuItem[] players;
    static MenuItem mapLayerA;
    static MenuItem freshPlayer;
    static MenuItem previewPlayer;
    static MenuItem showWelcome;
    private static GameScene scene;
    static Graphics3D renderer;
    static Mesh mesh;
    static boolean suspended;
    static boolean running;
    static int gameMode;
    static int rounds;
    static int course;
    static int roundIndex;
    static boolean[] locked;
    byte menuStyle;
    int selection;
    byte lastSelection = 1;
    static int opponent;
    String menuTitle;
    String[] menuItems;
    boolean[] menuEnabled;
    Image background;
    public static boolean isDemoMode;
    static int menuOffset;
    Random random = new Random();
    static int screenWidth;
    static int screenHeight;
    static GameMidlet midlet;
    static Image splashImage;
    private boolean inMenu;
    private static Matrix cameraRotation;
    private static Matrix cameraBasis;
    private static Matrix cameraMatrix;
    Overlay overlay = new Overlay(null);
    static int entries;
    private static int savedGameMode;
    private static int savedRounds;
    private static int savedCourse;
    private static MenuItem[] savedPlayers;
    private static int savedPlayerCount;
    private static int savedRoundIndex;
    private static int shotCount;
    static int tableRow;
    static int tableColumn;
    private boolean loaded;
    private static int tournamentStage;
    private static int presetIndex;
    int nextState;
    static int frame; // this is used to time certain effects
    static int keys;
    private int modelIndex = 0;
    private int nameCursor;
    private int editStep;
    static char[] nameChars;
    static String playerName;
    static int nameLength;
    static boolean nameDone;
    static int musicId;
    private boolean startedFromSelect;
    static int loadingStep;
    static boolean cheatsEnabled;
    static boolean confirmed;

    /**
     * FixedMath values use 4096 as one, so each product is shifted right by 12. For example, a
     * sine of 4096 times -50, shifted by 12, gives -50. The camera sits at the offsets 500 and -50
     * turned by angle 900, at height 170.
     */
    final void drawPlayerPreview(Graphics g) {
        // renders the preview model through a fixed camera
        int player_rotation = FixedMath.sin(900);
        int player_rotation2 = FixedMath.cos(900);

        int some_translation_z = (player_rotation * -50 + player_rotation2 * 500) >> 12;
        int some_translation_x = (player_rotation * -500 - player_rotation2 * 50) >> 12;

        // These matrices are static and reused every call. Their translation entries are zeroed so
        // the rotations below start with no offset left over.
        cameraRotation.m03 = 0;
        cameraRotation.m13 = 0;
        cameraRotation.m23 = 0;

        cameraBasis.m03 = 0;
        cameraBasis.m13 = 0;
        cameraBasis.m23 = 0;

        cameraRotation.rotateZ(-1000);
        cameraBasis.rotateX(-900);
        // Matrix products are not commutative, so swapping rotation and basis would give a
        // different view.
        cameraRotation.multiply(cameraBasis);

        // the translation column is the rotated camera position, negated
        cameraMatrix.m00 = cameraRotation.m00;
        cameraMatrix.m01 = cameraRotation.m01;
        cameraMatrix.m02 = cameraRotation.m02;
        // Rotation entries are copied unscaled. Only the fixed-point products in the translation
        // are shifted back by 12. The result is the inverse of a rigid transform: R, and -R times
        // (z, x, 170).
        cameraMatrix.m03 = -((cameraRotation.m00 * some_translation_z + cameraRotation.m01 * some_translation_x
                + cameraRotation.m02 * 170) >> 12);

        cameraMatrix.m10 = cameraRotation.m10;
        cameraMatrix.m11 = cameraRotation.m11;
        cameraMatrix.m12 = cameraRotation.m12;
        cameraMatrix.m13 = -((cameraRotation.m10 * some_translation_z + cameraRotation.m11 * some_translation_x
                + cameraRotation.m12 * 170) >> 12);

        cameraMatrix.m20 = cameraRotation.m20;
        cameraMatrix.m21 = cameraRotation.m21;
        cameraMatrix.m22 = cameraRotation.m22;
        cameraMatrix.m23 = -((cameraRotation.m20 * some_translation_z + cameraRotation.m21 * some_translation_x
                + cameraRotation.m22 * 170) >> 12);

        g.setClip(0, 0, screenWidth, screenHeight);
        setPerspective(300);
        try {
            renderer.bindTarget(g);
            // With colour clearing off, clear() resets only depth, so the 2D background drawn
            // before this call stays visible.
            backdrop.setColorClearEnable(false);
            renderer.clear(backdrop);
            previewPlayer.render(cameraMatrix);
            renderer.releaseTarget();
        } catch (Exception e) {
            ErrorLogger.log(e, "Fairway");
            // Graphics3D refuses a new bindTarget while still bound, so the target is released on
            // failure too.
            renderer.releaseTarget();
        }
        // Runs after both the normal and the failing path.
        previewPlayer.endRender();
    }

    /**
     * menuEnabled must be at least as long as menuItems. menuStyle 10 blocks moving the selection
     * but still draws the menu and handles the back key.
     */
    final void updateMenu(Graphics g) {
        if (menuStyle != 10) {
            if ((keys & 0x10000) != 0) {
                boolean anyEnabled = false;
                for (int i = 0; i < menuItems.length; i++) {
                    if (menuEnabled[i]) {
                        anyEnabled = true;
                    }
                }
                // With no enabled entry, the do-while loop below would never end.
                if (anyEnabled) {
                    // move down to the next enabled entry, wrapping around
                    do {
                        selection++;
                        if (selection >= menuItems.length) {
                            selection = 0;
                        }
                    } while (!menuEnabled[selection]);
                }
            } else if ((keys & 0x400) != 0) {
                boolean anyEnabled = false;
                for (int i = 0; i < menuItems.length; i++) {
                    if (menuEnabled[i]) {
                        anyEnabled = true;
                    }
                }
                if (anyEnabled) {
                    // move up to the previous enabled entry, wrapping around
                    do {
                        selection--;
                        if (selection < 0) {
                            selection = menuItems.length - 1;
                        }
                    } while (!menuEnabled[selection]);
                }
            }
        }
        drawMenu(g);
        // Back returns to returnState and restores lastSelection, except when returnState is -1 or
        // the state is 12 or 21.
        if ((keys & 0x1400000) != 0 && returnState != -1 && state != 12 && state != 21) {
            selection = lastSelection;
            frame = 0;
            state = returnState;
        }
    }

    final void showAttractScreen() {
        // Remembered so drawAttractScreen can go back to the screen it came from.
        returnState = state;
        frame = 0;
        state = 35;
        overlay.start(289, 5, 4);
    }

    final void drawAttractScreen(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(background, 0, 0, 20);

        drawPlayerPreview(g);

        overlay.draw(g);
        drawSoftKeys(g, getString(84), getString(85));

        // Key 0x200000 sets frame to 2000; the other keys in the mask set 1000.
        if ((keys & 0x1600000) != 0) {
            frame = (keys & 0x200000) != 0 ? 2000 : 1000;
            overlay.setPosition(0, 0);
        }

        // Once the overlay has ended, a frame above 2000 starts the demo; any other value returns
        // to returnState.
        if (!overlay.isActive()) {
            if (frame > 2000) {
                startDemo();
                return;
            }
            frame = 0;
            state = returnState;
        }
    }

    /**
     * Only the first two players are saved, so players and savedPlayers need at least two slots.
     * The demo plays one round of mode 5 on course 2, with showWelcome as the only player and
     * zeroed stats.
     */
    final void startDemo() {
        // remember the current setup so it can be restored after the demo
        savedGameMode = gameMode;
        savedRounds = rounds;
        savedCourse = course;
        savedPlayers[0] = players[0];
        savedPlayers[1] = players[1];
        savedPlayerCount = playerCount;
        savedRoundIndex = roundIndex;
        currentPlayer = 0;
        shotCount = 0;
        frame = 0;
        returnState = 6;
        gameMode = 5;
        rounds = 1;
        course = 2;
        state = 23;
        int[] stats = {0, 0, 0, 0};
        players[0] = showWelcome;
        playerCount = 1;
        roundIndex = 0;
        // With no own player, the demo uses the same name 239 and character 4 as preset 0.
        if (mapLayerA == null) {
            showWelcome.setName(getString(239));
            showWelcome.setCharacter(4);
        } else {
            showWelcome.setName(mapLayerA.getName());
            showWelcome.setCharacter(mapLayerA.getCharacter());
        }
        showWelcome.setStats(stats);
        showWelcome.needsRebuild = true;
        showWelcome.rebuild();
    }

    final void mainMenu(Graphics g) {
        // Built once, on frame 1.
        if (frame == 1) {
            splashImage = null;

            debugMenu = false;
            if (debugMenu)
                entries = 10;
            else
                entries = 9;
            startedFromSelect = false;
            inMenu = true;
            returnState = -1;

            menuStyle = 0;

            menuTitle = getString(3);
            menuItems = new String[entries];
            menuEnabled = new boolean[entries];
            for (int i = 0; i < entries; i++) {
                menuItems[i] = getString(4 + i);
                menuEnabled[i] = true;
                switch (i) {
                    case 0:
                        menuItems[0] = getString(404);
                        break;
                    case 1:
                        menuItems[1] = getString(401);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        menuEnabled[i] = false;
                        break;
                    case 6:
                        menuItems[i] = getString(352);
                        break;
                    case 7:
                        menuItems[i] = getString(10);
                        break;
                    default:
                        break;
                }
            }
            menuItems[6] = getString(383);
            menuItems[7] = getString(352);
            menuItems[8] = getString(10);

            if (debugMenu) {
                menuItems[entries - 1] = getString(364);
                menuEnabled[entries - 1] = true;
            }

            // Whatever isDemoMode sets here, entry 0 ends up enabled with label 404.
            menuEnabled[0] = isDemoMode;
            if (!isDemoMode)
                menuItems[0] = "";

            menuEnabled[0] = true;
            menuItems[0] = getString(404);
        }

        // Handle menu input
        updateMenu(g);
        drawSoftKeys(g, getString(89), null);

        if (cheatsEnabled && !debugMenu) {
            frame = 0;
            debugMenu = true;
            return;
        }

        // Key 0x1000000 opens state 36 directly, the same as choosing entry 8.
        if ((keys & 0x1000000) != 0) {
            frame = 0;
            returnState = state;
            state = 36;
            return;
        }

        if ((keys & 0x202000) != 0) {
            freeBuffers();
            playSound3(8, 1, 100, 1);
            // A byte is enough, since the menu has at most 10 entries.
            lastSelection = (byte) selection;

            switch (selection) {
                case 0:
                    state = 50;
                    return;
                case 1: {
                    frame = 0;
                    returnState = 6;
                    gameMode = 1;
                    rounds = 1;
                    random.nextInt();
                    course = 0;
                    startHole = 1;
                    currentPlayer = 1;
                    state = 23;

                    resetItems();
                    // Set the default player
                    if (mapLayerA == null) {
                        // Name 239, character 4 and templateAreas[0] are the same values preset 0
                        // gets in levelSelectMenu.
                        players[0] = freshPlayer;
                        freshPlayer.setName(getString(239));
                        freshPlayer.setCharacter(4);
                        freshPlayer.setStats(templateAreas[0]);
                        freshPlayer.needsRebuild = true;
                        freshPlayer.rebuild();
                    } else {
                        players[0] = mapLayerA;
                    }
                    currentPlayer = 0;
                    opponent = 1;
                    return;
                }
                case 2:
                    frame = 0;
                    returnState = 6;
                    state = 29;
                    course = 0;
                    rounds = 1;
                    roundIndex = 0;
                    // presetIndex 5 means the own player mapLayerA; 0 means the first preset.
                    presetIndex = mapLayerA == null ? 0 : 5;
                    tournamentStage = 1;
                    opponent = 0;
                    if (locked[opponent])
                        opponent = 0;
                    selection = 1;
                    return;
                case 3:
                    frame = 0;
                    if (mapLayerA == null) {
                        // no own player yet: start the player editor
                        getString(21);
                        // The editor starts with the one-letter name "A" and character modelIndex
                        // + 1, which is 1. nextState 18 leads to the same state an existing player
                        // goes to.
                        nameLength = 1;
                        nameDone = false;
                        playerName = "A";
                        nameChars[0] = 'A';
                        nameCursor = 0;
                        modelIndex = 0;
                        previewPlayer.setAnimation(10);
                        state = 26;
                        // Level textures are freed before the preview model loads, so both sets
                        // are not held at once.
                        clearLevelCache();
                        previewPlayer.setCharacter(modelIndex + 1);
                        previewPlayer.loadResources();
                        System.gc();
                        editStep = 0;
                        nextState = 18;
                        selection = 0;
                        return;
                    }
                    clearLevelCache();
                    mapLayerA.loadResources();
                    System.gc();
                    state = 18;
                    selection = 0;
                    return;
                case 4:
                    gameMode = 5;
                    startDemo();
                    return;
                case 5:
                    frame = 0;
                    returnState = 6;
                    state = 10;
                    selection = 1;
                    return;
                case 6:
                    frame = -1;
                    returnState = state;
                    confirmed = false;
                    enter();
                    break;
                case 7:
                    state = 13;
                    tableRow = -1;
                    tableColumn = 0;
                    return;
                case 8:
                    frame = 0;
                    returnState = state;
                    state = 36;
                    return;
                // Only reachable when debugMenu gives the menu 10 entries.
                case 9:
                    frame = 0;
                    returnState = 6;
                    state = 37;
                    selection = 1;
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Frees texture slots 0 to 8 inclusive in group 1.
     */
    final void clearLevelCache() {
        for (int i = 0; i <= 8; i++) {
            TextureLibrary.freeTexture(1, i);
        }
        System.gc();
    }

    final void pauseMenu(Graphics g) {
        if (frame == 1) {
            inMenu = true;
            startedFromSelect = false;
            returnState = -1;
            menuStyle = 0;

            selection = lastSelection;
            menuTitle = getString(46);
            menuItems = new String[5];
            menuEnabled = new boolean[5];

            for (int i = 47, sp = 0; i <= 51; i++, sp++) {
                menuItems[sp] = getString(i);
                menuEnabled[sp] = true;
                // Entry 1 shows string 404 instead of string 48.
                if (i == 48)
                    menuItems[sp] = getString(404);

            }
            // Entry 3 is disabled in modes 3 and 5, and in mode 0 on course 2.
            if ((gameMode == 0 && course == 2) || gameMode == 3 || gameMode == 5)
                menuEnabled[3] = false;
        }

        if (cheatsEnabled) {
            // While waiting for a challenge, keys 0x200 to 0x2000 force challenges 0 to 4, and any
            // other key keeps waiting. keys is cleared so the same press does not move the
            // selection in updateMenu.
            if (scene.cheatEnterChallenge) {
                scene.cheatEnterChallenge = false;

                // pick the challenge to force
                if ((keys & 0x200) != 0) {
                    scene.forcedChallenges[0] = true;
                } else if ((keys & 0x400) != 0) {
                    scene.forcedChallenges[1] = true;
                } else if ((keys & 0x800) != 0) {
                    scene.forcedChallenges[2] = true;
                } else if ((keys & 0x1000) != 0) {
                    scene.forcedChallenges[3] = true;
                } else if ((keys & 0x2000) != 0) {
                    scene.forcedChallenges[4] = true;
                } else {
                    scene.cheatEnterChallenge = true;
                }
                keys = 0;
            }
            // Scores are entered in order: score1 first, then score2, which is asked for only when
            // playerMode is 2. Keys 0x200 up to 0x20000 give 1 to 9, and 0x100 gives 10.
            if (scene.cheatCompleteHole
                    && (scene.cheatScore1 == 0 || scene.playerMode == 2 && scene.cheatScore2 == 0)) {
                int score = 0;
                if ((keys & 0x100) != 0)
                    score = 10;
                else if ((keys & 0x20000) != 0)
                    score = 9;
                else if ((keys & 0x10000) != 0)
                    score = 8;
                else if ((keys & 0x8000) != 0)
                    score = 7;
                else if ((keys & 0x4000) != 0)
                    score = 6;
                else if ((keys & 0x2000) != 0)
                    score = 5;
                else if ((keys & 0x1000) != 0)
                    score = 4;
                else if ((keys & 0x800) != 0)
                    score = 3;
                else if ((keys & 0x400) != 0)
                    score = 2;
                else if ((keys & 0x200) != 0)
                    score = 1;
                if (score != 0) {
                    if (scene.cheatScore1 == 0)
                        scene.cheatScore1 = score;
                    else
                        scene.cheatScore2 = score;
                    keys = 0;
                }
            } else if ((keys & 0x800) != 0) {
                if (mapLayerA != null)
                    mapLayerA.points += 1000000;
            } else if ((keys & 0x20000) != 0) {
                if (mapLayerA != null)
                    mapLayerA.points = 0;
            } else if ((keys & 0x8000) != 0) {
                // Teleport current, teleport other and complete hole exclude each other. Turning
                // one on clears the others, and pressing it again turns it off.
                if (!scene.cheatTeleportCurrent) {
                    scene.cheatTeleportCurrent = true;
                    scene.cheatTeleportOther = false;
                    scene.cheatCompleteHole = false;
                } else {
                    scene.cheatTeleportCurrent = false;
                }
                keys = 0;
            } else if ((keys & 0x200) != 0) {
                if (!scene.cheatTeleportOther) {
                    scene.cheatTeleportCurrent = false;
                    scene.cheatTeleportOther = true;
                    scene.cheatCompleteHole = false;
                } else {
                    scene.cheatTeleportOther = false;
                }
                keys = 0;
            }
            if ((keys & 0x80000) != 0) {
                if (!scene.cheatCompleteHole) {
                    scene.cheatTeleportCurrent = false;
                    scene.cheatTeleportOther = false;
                    scene.cheatCompleteHole = true;
                    scene.cheatScore1 = 0;
                    scene.cheatScore2 = 0;
                } else {
                    scene.cheatCompleteHole = false;
                }
                keys = 0;
            }
            // Always clears every forced challenge. If none was forced, it also starts challenge
            // entry, so repeated presses alternate.
            if ((keys & 0x40000) != 0) {
                int forced;
                for (forced = 0; forced < 5 && !scene.forcedChallenges[forced]; forced++) {}
                if (forced == 5) {
                    scene.cheatEnterChallenge = true;
                    keys = 0;
                }

                for (int i = 0; i < 5; i++)
                    scene.forcedChallenges[i] = false;
            }
        }

        updateMenu(g);
        drawSoftKeys(g, getString(89), null);

        if (cheatsEnabled) {

            if (scene.cheatCompleteHole) {
                drawLabel(g, 0x00FFFFFF, 0, "Complete hole cheat", 5, screenHeight - 60, 36);
                if (scene.cheatScore1 == 0) {
                    // Blinks on frame % 3; player 2's prompt uses the opposite phase.
                    if (frame % 3 == 0)
                        drawLabel(g, 0x00FFFFFF, 0, "Player 1 score: ", 5, screenHeight - 45, 36);
                } else {
                    drawLabel(g, 0x00FFFFFF, 0, "Player 1 score: " + scene.cheatScore1, 5, screenHeight - 45, 36);
                    if (playerCount == 2) {
                        if (scene.cheatScore2 == 0) {
                            if (frame % 3 != 0)
                                drawLabel(g, 0x00FFFFFF, 0, "Player 2 score: ", 5, screenHeight - 30, 36);
                        } else {
                            drawLabel(g, 0x00FFFFFF, 0, "Player 2 score: " + scene.cheatScore2, 5,
                                    screenHeight - 30, 36);
                        }
                    }
                }
            }
            if (scene.cheatTeleportCurrent)
                drawLabel(g, 0x00FFFFFF, 0, "Teleport current", 5, screenHeight - 60, 36);
            if (scene.cheatTeleportOther)
                drawLabel(g, 0x00FFFFFF, 0, "Teleport other", 5, screenHeight - 60, 36);
            if (scene.cheatEnterChallenge && frame % 3 != 0)
                drawLabel(g, 0x00FFFFFF, 0, "Enter challenge: ", 5, screenHeight - 90, 36);

            int forced;
            // Only the first forced challenge is labelled; forced equal to 5 means none.
            for (forced = 0; forced < 5 && !scene.forcedChallenges[forced]; forced++) {}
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

        // Back drops the level textures and reloads the preview model before going to state 6, the
        // state main menu entries use as returnState.
        if ((keys & 0x1000000) != 0) {
            frame = 0;
            clearLevelCache();
            System.gc();
            previewPlayer.loadResources();
            state = 6;
            selection = lastSelection;
            return;
        }

        if ((keys & 0x202000) != 0) {
            playSound3(8, 1, 100, 1);
            lastSelection = (byte) selection;
            switch (selection) {
                case 0: {
                    state = 3;
                    // Course flag 0x100 turns holeFlagActive back on when play resumes.
                    if ((getScene().courseInfo.flags & 0x100) != 0)
                        GameScene.holeFlagActive = true;

                    // resume the animation clock where it was left
                    AnimationState.lastFrameTime = AnimationState.frameTime;
                    AnimationState.lastTickTime = AnimationState.tickTime;
                    AnimationState.lastWorldTime = AnimationState.worldTime;
                    ((Object3D) scene.level.world).animate(AnimationState.worldTime);

                    // A negative musicId means no music is restarted.
                    if (musicId >= 0)
                        playMusic2(musicId, 1, 100);
                    return;
                }
                case 1:
                    frame = 0;
                    returnState = state;
                    state = 52;
                    return;
                case 2:
                    frame = 0;
                    returnState = 14;
                    state = 10;
                    selection = 1;
                    return;
                case 3:
                    frame = 0;
                    returnState = 14;
                    state = 15;
                    return;
                case 4:
                    frame = 0;
                    returnState = state;
                    state = 36;
                    return;
                default:
                    break;
            }
        }

    }

    /**
     * Entries 0 and 2 are disabled labels, so navigation stops only on the course row (1) and the
     * hole row (3).
     */
    final void levelSelectMenu(Graphics g) {

        if (frame == 1) {
            inMenu = false;

            menuStyle = 0;
            menuTitle = "chose a level to enter";
            menuItems = new String[4];
            menuEnabled = new boolean[4];

            menuItems[0] = "game club";
            menuEnabled[0] = false;

            menuItems[1] = "< " + getString(99 + course) + " >";
            menuEnabled[1] = true;

            menuItems[2] = "level";
            menuEnabled[2] = false;

            menuItems[3] = startHole + "";
            menuEnabled[3] = true;
        }

        updateMenu(g);
        drawSoftKeys(g, getString(89), getString(87));

        // 0x2000 is also in this mask, so it scrolls and returns before the start check below.
        // Only 0x200000 starts play. course cycles between 0 and 1 whichever way is pressed.
        if ((keys & 0x7000) != 0) { // scrolling left/right
            switch (selection) {
                case 1: // course
                    if (course < 1)
                        course++;
                    else
                        course = 0;
                    // With debugMenu, changing course moves startHole to that course's first hole,
                    // 1 or 19.
                    if (debugMenu) {
                        if (course == 0) {
                            startHole = 1;
                            break;
                        }
                        if (course == 1)
                            startHole = 19;
                    }
                    break;
                case 3: // hole within the chosen course
                    // Holes wrap within 1 to 18 on course 0 and 19 to 36 on course 1. For example,
                    // left at 19 gives 36, and right at 36 gives 19.
                    if (course == 0) {
                        if ((keys & 0x1000) != 0) {
                            startHole = startHole <= 1 ? 18 : startHole - 1;
                            break;
                        }
                        if ((keys & 0x4000) != 0)
                            startHole = startHole >= 18 ? 1 : startHole + 1;
                        break;
                    }
                    if (course == 1) {
                        if ((keys & 0x1000) != 0) {
                            startHole = startHole <= 19 ? 36 : startHole - 1;
                            break;
                        }
                        if ((keys & 0x4000) != 0)
                            startHole = startHole >= 36 ? 19 : startHole + 1;
                    }
                    break;
                default:
                    break;
            }
            // frame is reset so the frame == 1 block rebuilds the labels with the new course and
            // hole.
            frame = 0;
            return;
        }

        if ((keys & 0x202000) != 0) {
            rounds = 1;
            gameMode = 0;
            // only start when the chosen player and opponent are unlocked
            if (!locked[5 != presetIndex ? presetIndex : 0] && (!locked[opponent] || 2 == tournamentStage)) {
                if (course == 2) {
                    state = 16;
                } else {
                    state = 23;
                    resetItems();
                }
                frame = 0;
                startedFromSelect = true;
                // Preset p gives name 239 + p, character 4 + p and templateAreas[p], so p must be
                // a valid row there.
                if (presetIndex != 5) {
                    freshPlayer.setName(getString(239 + presetIndex));
                    freshPlayer.setCharacter(4 + presetIndex);
                    freshPlayer.setStats(templateAreas[presetIndex]);
                    freshPlayer.needsRebuild = true;
                    freshPlayer.rebuild();
                    players[0] = freshPlayer;
                    return;
                }
                players[0] = mapLayerA;
            }
        }
    }
}
