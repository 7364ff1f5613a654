import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Menu screens, sound and music players, the settings record and resource archive access share
 * this class; most of its state is static.
 */
final class MenuScreen implements Runnable {

    private int menuCursor = 0;
    private int[] buttonIconIds = {41, 41, 41};
    private int animFrame2;
    private int clock;

    static int layoutConstantO;
    static int layoutConstantP;
    static int layoutConstantQ;

    static boolean paused2;

    static char[] letters;
    static String nameText;
    static int nameLength;
    static boolean isMuted;

    private boolean entering;
    static int currencyMode;

    static int highScoreIndex;
    static int aimIndex;
    static final int[] frameIndices;

    static Sprite font;
    static Sprite auxSprite;
    static Sprite spriteSheet;
    static boolean sfxEnabled;
    static boolean vibrationEnabled;

    static int screenWidth;
    static int screenHeight;
    static int bottomBarHeight;

    private static Engine activeScene;

    /* ─── Music / SFX players ────────────────────────────────────────────── */
    static Player currentPlayer;
    static boolean isLoading;

    /**
     * Loads the sound players and the data tables from the "/sounds" archive.
     */
    final void advanceFrame() {
        loadResourceFile("/sounds", true);

        try {
            // Entries 0-15 of "/sounds" are the sound players; entries 16-23 are data tables.
            if (soundPlayers == null) {
                soundPlayers = new Player[16];
            }
            for (int i = 0; i < 16; i++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(readEntry(i, false));
                // soundTypes picks the format per entry: 1 is WAV, 2 is AMR, anything else is
                // MIDI.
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

        Engine.resourceData = readEntry(16, false);
        Tables.firstData = readEntry(17, false);
        Tables.secondData = readEntry(18, false);
        Tables.thirdData = readEntry(19, false);
        Tables.fourthData = readEntry(20, false);

        MenuItem.primaryData = readEntry(21, false);
        MenuItem.secondaryData = readEntry(22, false);

        // Two tables of 90 little-endian shorts
        byte[] bs = readEntry(23, false);
        // Entry 23 must hold 360 bytes. Bytes 0x34 0x12 give 0x1234; values from 0x8000 up come
        // out negative through the short cast.
        int pos = 0;
        MenuItem.firstValues = new short[90];
        for (int idx = 0; idx < 90; idx++) {
            MenuItem.firstValues[idx] = (short) ((bs[pos] & 0xff) + ((bs[pos + 1] & 0xff) << 8));
            pos += 2;
        }
        MenuItem.secondValues = new short[90];
        for (int idx = 0; idx < 90; idx++) {
            MenuItem.secondValues[idx] = (short) ((bs[pos] & 0xff) + ((bs[pos + 1] & 0xff) << 8));
            pos += 2;
        }

        System.gc();
        // The archive tables are dropped only after every entry has been copied out.
        releaseResources();
    }

    static byte[] recordBuffer;
    static long gameTimeMs = 0;

    static String statusText;

    static boolean[] buttonPressed;

    private boolean inMenu;

    /**
     * Sounds that are prefetched on load and kept allocated when sounds are stopped.
     */
    private static final boolean shouldPrefetch(int index) {
        // Indices 1, 5, 7, 11 and 14; clearTransition uses the same list to decide what stays
        // allocated.
        if (index == 1 || index == 7 || index == 5 || index == 11 || index == 14) {
            return true;
        }
        return false;
    }

    static long debugFlag = 0;
    static boolean[] holeDone;
    static int currentMusicIndex;
    static int lastTouchY;

    static final void loadMusic(int index) {
        if (index < 0 || index > 5) {
            return;
        }
        if (musicPlayers == null) {
            musicPlayers = new Player[5];
        }
        // The archive is released before the player is built, so only this track's bytes stay in
        // memory.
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

    static Player[] musicPlayers;
    static Player[] soundPlayers;

    static final void freeBuffers() {
        try {
            if (musicPlayers != null) {
                for (int index = 0; index < 5; index++) {
                    if (musicPlayers[index] != null) {
                        // 400 and 300 are the MMAPI STARTED and PREFETCHED states. The second
                        // check runs after stop(), which leaves a player PREFETCHED, so a playing
                        // player is both stopped and released back to REALIZED.
                        if (musicPlayers[index].getState() == 400) {
                            musicPlayers[index].stop();
                        }
                        if (musicPlayers[index].getState() == 300) {
                            musicPlayers[index].deallocate();
                        }
                    }
                }
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception, "stopAllMelodies");
        }
    }

    static final void selectPendingMusic() {
        lastTouchY = -1;
        // lastTouchY ends as the index of the music that is playing, or -1 when music is off, no
        // track is recorded or the current player is not started.
        if (!MenuScreen.isLoading || currentMusicIndex < 0) {
            return;
        }
        if (musicPlayers != null && musicPlayers[currentMusicIndex] != null && currentPlayer != null
                && currentPlayer.getState() == 400) {
            lastTouchY = currentMusicIndex;
        }
    }

    static final void playMusic2(int index, int loopCount, int unused) {
        if (!isLoading || index < 0 || index >= 5) {
            return;
        }
        if (musicPlayers == null || musicPlayers[index] == null) {
            loadMusic(index);
        }
        try {
            // currentPlayer may hold a sound or a music track; either one is stopped and
            // deallocated before the switch.
            if (currentPlayer != null) {
                if (currentPlayer.getState() == 400) {
                    currentPlayer.stop();
                }
                if (currentPlayer.getState() == 300) {
                    currentPlayer.deallocate();
                }
            }
            currentPlayer = musicPlayers[index];
            if (currentPlayer != null) {
                // MMAPI loop count: -1 repeats forever, and 0 is rejected with an exception.
                currentPlayer.setLoopCount(loopCount);
                currentPlayer.start();
                // currentMusicIndex changes only once a player has been started.
                currentMusicIndex = index;
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception, "playMusic(" + index + ")");
        }
    }

    static final int[] soundTypes;

    static final void playSound3(int idx, int loops, int vol, int unused3) {
        // vol and the last argument are not used.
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
        // A sound takes over currentPlayer, so no music index stays recorded.
        currentMusicIndex = -1;
    }

    static final void clearTransition() {
        try {
            freeBuffers();
            if (soundPlayers == null) {
                return;
            }
            for (int i = 0; i < 16; i++) {
                if (soundPlayers[i] != null) {
                    if (soundPlayers[i].getState() == 400) {
                        soundPlayers[i].stop();
                    }
                    // Sounds picked by shouldPrefetch keep their resources so they can restart
                    // without a fresh prefetch.
                    if (soundPlayers[i].getState() == 300 && !shouldPrefetch(i)) {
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
            // Duration is in milliseconds; Display.vibrate returns false where vibration is
            // unsupported, which is ignored here.
            Display.getDisplay(GloftPG073D.instance).vibrate(duration);
        }
    }

    static int pressedKeys;
    static int state;
    static boolean[] flags = {false, false, false, false};

    static String[] deviceCodes = {
            "6234#", "E50##", "N70##", "N72##", "N90##", "N93##"
    };

    static Background backdrop;
    static Mesh mesh;

    int nextState;

    boolean enabled;
    private boolean active;

    private static Matrix cameraRotation;
    private static Matrix cameraBasis;
    private static Matrix cameraMatrix;
    static MenuItem mapLayerA;
    static MenuItem courseView;

    byte optionIndex;
    int menuCursor2;
    String title;
    String[] labels;
    boolean[] menuEnabled;

    Image background;

    static Graphics3D graphics3D;

    static final void drawSoftKeys(Graphics graphics, String leftText, String rightText) {
        if (leftText != null) {
            drawLabel(graphics, 0xFFD477, 0, leftText, 2, screenHeight - bottomBarHeight, 36);
        }
        if (rightText != null) {
            drawLabel(graphics, 0xFFD477, 0, rightText, screenWidth - 2, screenHeight - bottomBarHeight, 40);
        }
    }

    /**
     * Fills lines from index 0 and returns the count; lines must have room for every line. A line
     * ends at the end of the text, at '\n', or once the text before the current char reaches
     * maxWidth, and then breaks at the last space inside it when there is one.
     */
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
                // Moves one char past the line end, which drops the space or newline that ended
                // the line.
                pos += lineEnd - pos + 1;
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

    private static String appName;

    /**
     * Keeps a single record; only byte 0 (ballInPlay) is written or read, so recordBuffer needs at
     * least one byte.
     */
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
                    // With no record yet nextRecordId throws InvalidRecordIDException and
                    // ballInPlay keeps its value.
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
        // The store is closed even when reading or writing failed.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception exception) {
        }
        System.gc();
    }

    static boolean ballInPlay;
    public static boolean isDemoMode;

    private int ballState;
    private int[] tempValues;

    final void paintMainMenu(Graphics graphics) {
        int lineY1;
        // animFrame2 cycles through 0-3.
        animFrame2++;
        animFrame2 &= 3;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(background, 0, 0, 20);
        drawColorBlock(graphics, 0, 0, screenWidth, 19, 0x79000000);
        drawLabel(graphics, 0xFFFFD75C, 0, getString(20), screenWidth >> 1, 1, 17);
        lineY1 = layoutConstantO;
        int buttonY = 0;
        for (int i = 0; i < 3; i++) {
            // Frame module records are 4 bytes, hence the shift by 2; the first byte is the module
            // index.
            int pixelOffset = spriteSheet.frameModuleStart[43 + i] << 2;
            int frameIndex = spriteSheet.frameModules[pixelOffset] & 0xFF;
            int buttonW = spriteSheet.moduleWidths[frameIndex] & 0xFF;
            int buttonH = spriteSheet.moduleHeights[frameIndex] & 0xFF;
            buttonY = lineY1 + buttonH + 1;
            if (i == menuCursor && clock == 0) {
                // The selected button slides out in steps of 7 from 41 to 62 (41, 48, 55, 62), the
                // others slide back to 41; the bounds keep the value on that grid.
                if (buttonIconIds[i] < 62) {
                    buttonIconIds[i] += 7;
                }
                spriteSheet.paintFrame(graphics, 43 + i, buttonIconIds[i] - buttonW, lineY1 + 1, 0, 0, 0);
                graphics.setColor(0xFFFFD75C);
                graphics.drawLine(0, buttonY, buttonIconIds[i] - 1, buttonY);
                spriteSheet.paintFrame(graphics, 42, buttonIconIds[i], buttonY, 3, 0, 0);
                drawColorBlock(graphics, 0, lineY1 + 1, buttonIconIds[i], layoutConstantO + 1, 0x79000000);
            } else {
                if (buttonIconIds[i] > 41) {
                    buttonIconIds[i] -= 7;
                }
                spriteSheet.paintFrame(graphics, 43 + i, buttonIconIds[i] - buttonW, lineY1 + 1, 0, 0, 0);
                graphics.setColor(0xFFFFD75C);
                graphics.drawLine(0, buttonY, buttonIconIds[i] - 1, buttonY);
                spriteSheet.paintFrame(graphics, 42, buttonIconIds[i], buttonY, 3, 0, 0);
                drawColorBlock(graphics, 0, lineY1 + 1, buttonIconIds[i], layoutConstantO + 1, 0x79000000);
            }
            lineY1 += layoutConstantP;
        }
        // With clock 0 the up and down keys cycle the cursor through 0-2 and load course cursor+1;
        // with clock above 0 any key goes to name editing.
        if (clock == 0) {
            if ((pressedKeys & 0x400) != 0) {
                clearLevelCache();
                menuCursor--;
                if (menuCursor < 0) {
                    menuCursor = 2;
                }
                courseView.setCourse(menuCursor + 1);
                courseView.loadCourse();
                System.gc();
            } else if ((pressedKeys & 0x10000) != 0) {
                clearLevelCache();
                menuCursor++;
                if (menuCursor >= 3) {
                    menuCursor = 0;
                }
                courseView.setCourse(menuCursor + 1);
                courseView.loadCourse();
                System.gc();
            }
        } else if (pressedKeys != 0) {
            resetScores();
        }
        int footerY = buttonY + (layoutConstantP / 4 + 3);
        if (clock > 0) {
            drawColorBlock(graphics, 0, footerY, screenWidth, layoutConstantO, 0x50000000);
        }
        graphics.setColor(0xFFFFD75C);
        graphics.drawLine(1, footerY + 1, screenWidth, footerY + 1);
        spriteSheet.paintFrame(graphics, 42, 1, footerY + 1, 0, 0, 0);
        // Language index 1 puts a space before the colon.
        drawLabel(graphics, 0xFFFFD75C, 0, getString(14) + (currencyMode == 1 ? " :" : ":"), 12,
                footerY + layoutConstantP / 4 + 3, 20);
        StringBuffer nameBuffer = new StringBuffer(nameText);
        String currencyLabel = getString(14) + (currencyMode == 1 ? " :" : ":");
        font.measureText(currencyLabel);
        int nameX = 12 + Sprite.textWidth + 3;
        int nameY = footerY + layoutConstantP / 4 + 3;
        if (isMuted || clock > 0) {
            drawLabel(graphics, 0xFFFFFF, 0, nameBuffer.toString(), nameX, nameY, 20);
        }
        if (clock > 0) {
            // Bytes 1 and 2 of a frame's first module record are read as its x and y offsets.
            int arrowX = nameX - spriteSheet.frameModules[(spriteSheet.frameModuleStart[38] << 2) + 1];
            if (nameText.length() > 1) {
                String sub = nameText.substring(0, nameText.length() - 1);
                font.measureText(sub);
                arrowX += Sprite.textWidth;
            }
            spriteSheet.paintFrame(graphics, 38, arrowX, nameY - spriteSheet.frameModules[(spriteSheet.frameModuleStart[38] << 2) + 2] - layoutConstantQ, 0, 0, 36);
            spriteSheet.paintFrame(graphics, 40, arrowX, nameY - spriteSheet.frameModules[(spriteSheet.frameModuleStart[40] << 2) + 2] + Sprite.fontHeight * 3 / 2, 0, 0, 20);
        }
        if (clock == 0) {
            drawColorBlock(graphics, 0, 167, screenWidth, layoutConstantO, 0x50000000);
        }
        // Fixed point with 4096 as 1.0, hence the shifts by 12; offsetX and offsetY rotate the
        // point (-50, 520) by the sine and cosine of 1024.
        int yawRad = FixedMath.sin(1024);
        int pitchRad = FixedMath.cos(1024);
        int offsetX = (-50 * yawRad + 520 * pitchRad) >> 12;
        int offsetY = (-50 * pitchRad - 520 * yawRad) >> 12;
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
        // Translation is -R times (offsetX, offsetY, 68), which places the camera at that point
        // with rotation R.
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
        // Colour clearing is off so the 2D background drawn above stays; only depth is cleared.
        backdrop.setColorClearEnable(false);
        graphics3D.clear(backdrop);
        courseView.render(cameraMatrix);
        graphics3D.releaseTarget();
        courseView.update(true);
        if (clock == 0) {
            drawSoftKeys(graphics, getString(89), getString(87));
        } else {
            // Confirm is hidden, and refused below, until the name has 3 letters.
            drawSoftKeys(graphics, nameLength < 3 ? null : getString(89), getString(87));
        }
        // Back leaves name editing; from course choice it loads course 8 and moves to state 6.
        if ((pressedKeys & 0x1400000) != 0) {
            if (clock > 0) {
                clock = 0;
            } else {
                clearLevelCache();
                courseView.setCourse(8);
                courseView.loadCourse();
                System.gc();
                state = 0;
                nextState = 6;
            }
        }
        if (clock == 0) {
            if ((pressedKeys & 0x202000) != 0) {
                clock = 1;
            }
        } else if ((pressedKeys & 0x200000) != 0 && nameLength >= 3) {
            state = 0;
            nextState = 27;
        }
    }

    // Rebuilds the player name from the letter slots and applies the editing keys.
    private final void resetScores() {
        nameText = "";
        for (int i = 0; i < nameLength; i++) {
            // The name shows its first letter upper case and the rest lower case.
            nameText += (i > 0 ? Character.toLowerCase(letters[i]) : Character.toUpperCase(letters[i]));
        }
        // Delete keeps at least one letter; append adds 'A' up to 8 letters, so letters needs 8
        // slots.
        if ((pressedKeys & 0x801000) != 0) {
            if (nameLength > 1) {
                nameLength--;
            }
        } else if ((pressedKeys & 0x4000) != 0) {
            isMuted = true;
            if (nameLength < 8) {
                letters[nameLength++] = 'A';
            }
        } else if ((pressedKeys & 0x400) != 0) {
            isMuted = true;
            // Letters cycle through ' ' to 'Z' with '=' skipped in both directions: ' ' minus 1
            // wraps to 'Z', '>' minus 1 becomes '<'.
            char newLetter = (char) (letters[nameLength - 1] - 1);
            if (newLetter < ' ') {
                newLetter = 'Z';
            }
            if (newLetter == '=') {
                newLetter = '<';
            }
            letters[nameLength - 1] = newLetter;
        } else if ((pressedKeys & 0x10000) != 0) {
            isMuted = true;
            char newLetter = (char) (letters[nameLength - 1] + 1);
            if (newLetter > 'Z') {
                newLetter = ' ';
            }
            if (newLetter == '=') {
                newLetter = '>';
            }
            letters[nameLength - 1] = newLetter;
        }
        // Rebuilt after the edit so the name drawn later this frame shows the change.
        nameText = "";
        for (int i = 0; i < nameLength; i++) {
            nameText += (i > 0 ? Character.toLowerCase(letters[i]) : Character.toUpperCase(letters[i]));
        }
    }

    int counter2;

    final void paintStartScreen(Graphics graphics) {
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
            clock = 1;
            nextState = 26;
        } else if ((pressedKeys & 0x200000) != 0) {
            // A new entry for the typed name on course cursor+1, with its four scores zeroed.
            mapLayerA = new MenuItem(true, nameText);
            mapLayerA.setCourse(menuCursor + 1);
            for (int i = 0; i < 4; i++) {
                mapLayerA.scores[i] = 0;
            }
            mapLayerA.start();
            state = 0;
            nextState = 18;
            clearLevelCache();
            courseView.setCourse(8);
            courseView.loadCourse();
            System.gc();
        }
    }

    final void renderScores(Graphics graphics) {
        try {
            if (state == 1) {
                active = false;
                inMenu = false;
                optionIndex = 0;
                menuCursor2 = 0;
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
                playSound3(8, 1, 100, 1);
                // The highlighted row, 0-5, becomes currencyMode before loadSpriteData runs.
                currencyMode = menuCursor2;
                loadSpriteData();
                state = 0;
                nextState = 8;
            } else {
                handleMenuInput(graphics);
                drawSoftKeys(graphics, getString(89), null);
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception, "doSelectLanguage-2");
        }
    }

    static int savedScore;

    final void renderWorld(Graphics graphics) {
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
            mapLayerA = null;
            // Only the first hole stays not done; holeDone needs at least 5 slots and
            // buttonPressed 3.
            holeDone[0] = false;
            for (int i = 1; i < 5; i++) {
                holeDone[i] = true;
            }
            buttonPressed[0] = false;
            buttonPressed[1] = true;
            buttonPressed[2] = true;
            state = 0;
            isDemoMode = false;
            nextState = 6;
        }
    }

    static String archivePath;
    static int animTick;
    static int[] offsets;
    static byte[][] cache;

    /**
     * Archive layout: a 2-byte little-endian count N, then N 4-byte little-endian offsets, then
     * the entry bytes. The last offset only marks the end, so there are N-1 entries, entry i
     * spanning offsets[i] to offsets[i+1]; offsets {0, 10, 10, 25} give entries of 10, 0 and 15
     * bytes. A missing or short resource is logged and gives false.
     */
    static final boolean loadResourceFile(String path, boolean loadData) {
        releaseResources();
        archivePath = path;
        try {
            System.gc();
            // getResourceAsStream on String.class resolves from the jar root, so the path keeps
            // its leading slash; a missing file gives null, which ends in the catch below.
            InputStream stream = "a".getClass().getResourceAsStream(path);
            System.gc();
            animTick = stream.read() & 0xFF;
            animTick += (stream.read() & 0xFF) << 8;
            offsets = new int[animTick];
            for (int i = 0; i < animTick; i++) {
                offsets[i] = stream.read() & 0xFF;
                offsets[i] += (stream.read() & 0xFF) << 8;
                offsets[i] += (stream.read() & 0xFF) << 16;
                offsets[i] += (stream.read() & 0xFF) << 24;
            }
            if (loadData) {
                cache = new byte[animTick][];
                // Entries are read one after another because the stream is sequential; a
                // zero-length entry leaves its slot null.
                for (int i = 0; i < animTick - 1; i++) {
                    int len = offsets[i + 1] - offsets[i];
                    if (len > 0) {
                        cache[i] = new byte[len];
                        stream.read(cache[i]);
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
        offsets = null;
        cache = null;
        animTick = 0;
        Thread.yield();
        System.gc();
        Thread.yield();
    }

    static final void releaseResource(int index) {
        // The last offset is only an end marker, so valid indices run from 0 to animTick-2.
        if (index < 0 || index >= animTick - 1 || cache == null) {
            return;
        }
        cache[index] = null;
    }
}
