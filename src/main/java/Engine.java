import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * The hole being played by one or two golfers (MenuScreen.players). Phases: 0 the hole's
 * introduction, 1 a golfer has control (a person aims, the computer lines up), 2 the swing on the
 * meter, 3 the ball in the air, 4 the ball rolling, 5 the ball at rest, 11 the hole is over.
 * Positions are in centi-yards with the pin at (0, 0); the tee is down the y axis.
 */
final class Engine {
    /** Where the HUD goes: these are for 176x220, and MenuScreen.configureLayout sets other sizes'. */
    static int marginX = 5, marginY = 5, ballY = 70, powerY = 150;
    /** Set by configureLayout too, for parts this HUD does not draw. */
    static int barWidth, barOffset, meterY, windY, spinY, angleY;
    static Image fieldImage, arrowImage, lensFlareImage;
    static boolean debugMode;
    /** Frames the message still shows; keys wait and the HUD is hidden meanwhile. */
    static int messageTimer;
    /** Entry 16 of /sounds, the clubs: 4 bytes a club, u8 name id less 100, u16 carry in yards at
     * full power, u8 percent of the shot that rolls. The last club is the putter, whose carry is
     * the longest putt. */
    static byte[] clubs;
    static boolean releaseRequested;
    static boolean scrolling;
    /** A person's input steers the shot; off while the pause menu shows. */
    static boolean inputEnabled;
    private static Background sky;

    static final int CUP = 40;
    static final int HOLE_SPEED = 80;

    int exitRequest;
    int phase;
    /** The phase as this frame's update found it. */
    private int lastPhase;
    /** The par, shown after "Par". */
    int par;
    /** The golfer whose turn it is. */
    MenuItem player;
    /** The distance to the pin, or the club's reach when the pin is beyond it, times 100, in the unit
     * of string 96; valid after setScale. */
    int distance;
    Level level;
    boolean cheatEnterChallenge;
    boolean[] forcedChallenges = new boolean[5];
    boolean cheatCompleteHole;
    int cheatScore1;
    int cheatScore2;
    int golferCount;
    boolean cheatTeleportCurrent;
    boolean cheatTeleportOther;

    private final MenuItem[] golfers;
    final int[] posX;
    final int[] posY;
    final int[] strokes;
    final boolean[] holed;
    private final PowerMeter meter = new PowerMeter(this);
    private final Random random = new Random();
    int turn;
    private int club;
    private int lie;
    private int range;
    private int percent;
    /** The aim: its turn away from the pin, and the shot's direction (4096 is 1.0). */
    private int aim;
    private int dirX;
    private int dirY;
    private int fromX, fromY, toX, toY;
    private int flightFrame;
    private int flightFrames;
    private int speed;
    private int timer;
    private int loadCounter;
    private String message;
    private final Matrix camera = new Matrix();

    Engine(int players) {
        golferCount = players;
        golfers = new MenuItem[players];
        System.arraycopy(MenuScreen.players, 0, golfers, 0, players);
        posX = new int[players];
        posY = new int[players];
        strokes = new int[players];
        holed = new boolean[players];
    }

    static final void prepareScene() {
        sky = new Background();
        sky.setColor(0x6CA6E8);
    }

    /** A plain square: four corners in one triangle strip. */
    static final Mesh createMesh() {
        VertexArray corners = new VertexArray(4, 3, 1);
        corners.set(0, 4, new byte[] {-1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0});
        VertexBuffer vertices = new VertexBuffer();
        vertices.setPositions(corners, 1.0f, null);
        return new Mesh(vertices, new TriangleStripArray(0, new int[] {4}), new Appearance());
    }

    final void load(byte[] data) {
        level = new Level(data);
        par = level.par;
        int h = MenuScreen.currentHole << 1;
        MiniMap.sizes[h] = level.width;
        MiniMap.sizes[h + 1] = level.height;
        MiniMap.origins[h] = level.centreX;
        MiniMap.origins[h + 1] = level.centreY;
    }

    /** One loading step a call: the world, then each golfer's model. 1 while more remain. */
    final int loadStep(Graphics g) {
        if (loadCounter == 0) {
            level.world = createMesh();
        } else {
            golfers[loadCounter - 1].loadModel();
        }
        return ++loadCounter <= golfers.length ? 1 : 0;
    }

    /** Puts every ball on the tee; quick skips the hole's introduction. */
    final void finishLoading(Graphics g, boolean quick) {
        for (int i = 0; i < golfers.length; i++) {
            posX[i] = 0;
            posY[i] = level.teeY(MenuScreen.teeSet);
            strokes[i] = 0;
            holed[i] = false;
            golfers[i].holeScored = false;
            if (golfers[i].isActive) {
                turn = i;
            }
        }
        player = golfers[turn];
        createHints();
        phase = 0;
        message = MenuScreen.getString(45) + " " + (MenuScreen.currentHole % 18 + 1) + "  " + MenuScreen.getString(151)
                + " " + par + "  " + level.lengths[MenuScreen.teeSet] / 100 + " " + MenuScreen.getString(96);
        messageTimer = quick ? 0 : 20;
    }

    private static void createHints() {
        int[] ids = {133, 134, 135};
        int[] slots = {0, 1, 22};
        for (int i = 0; i < 3; i++) {
            Overlay.hints[slots[i]] = new Overlay(MenuScreen.getString(ids[i]));
        }
    }

    private void showHint(int slot) {
        Overlay.hints[slot].setPosition(MenuScreen.screenWidth >> 1, MenuScreen.screenHeight * 3 / 5);
    }

    final void update() {
        AnimationState.lastFrameTime = AnimationState.frameTime;
        AnimationState.frameTime += 83;
        AnimationState.lastTickTime = AnimationState.tickTime;
        AnimationState.tickTime++;
        lastPhase = phase;
        advance();
        if (player.mesh == null) {
            player.loadModel();
        }
        if (messageTimer > 0) {
            messageTimer--;
            return;
        }
        switch (phase) {
        case 0:
            beginTurn();
            break;
        case 1:
            if (!player.isHuman) {
                if (--timer <= 0) {
                    int spread = player.spreadPercent(club == putter());
                    shoot(percent + randomRange(spread / 10), randomRange(spread / 4));
                }
            } else if (inputEnabled) {
                if ((MenuScreen.keysDown & 0x1000) != 0) {
                    aim -= 8;
                }
                if ((MenuScreen.keysDown & 0x4000) != 0) {
                    aim += 8;
                }
                aimAt(aim);
                meter.handleInput();
                if (!meter.isIdle()) {
                    showHint(0);
                    phase = 2;
                }
            }
            break;
        case 2:
            if (inputEnabled) {
                meter.handleInput();
            }
            if (meter.isReturnRun() && Overlay.hints[0].visible) {
                Overlay.hints[0].visible = false;
                showHint(1);
            }
            if (meter.isDone()) {
                shoot(meter.getProgress(), meter.getAccuracyError() * player.spreadPercent(club == putter()) / 200);
            }
            break;
        case 3:
            fly();
            break;
        case 4:
            roll();
            break;
        case 5:
            if (--timer <= 0) {
                nextTurn();
            }
            break;
        }
    }

    private int randomRange(int amount) {
        return amount == 0 ? 0 : random.nextInt() % (amount + 1);
    }

    private int putter() {
        return clubs.length / 4 - 1;
    }

    /** How far a club sends this golfer's ball from this lie at full power, in centi-yards. */
    private int rangeOf(int club) {
        int carry = Level.u16(clubs, club * 4 + 1) * 100;
        if (club == putter()) {
            return carry;
        }
        return carry * player.carryPercent() / 100 * Tables.lieCarryPercent[lie] / 100;
    }

    final int pinDistance(int golfer) {
        return (int) Math.sqrt((double) posX[golfer] * posX[golfer] + (double) posY[golfer] * posY[golfer]);
    }

    /** The golfer left farthest from the pin plays next; the hole ends when all have holed out. */
    private void nextTurn() {
        int next = -1;
        for (int i = 0; i < golfers.length; i++) {
            if (!holed[i] && (next < 0 || pinDistance(i) > pinDistance(next))) {
                next = i;
            }
        }
        if (next < 0) {
            endHole();
            return;
        }
        turn = next;
        beginTurn();
    }

    /** Hands the ball to golfers[turn]: the club follows from the lie and the distance. */
    private void beginTurn() {
        player = golfers[turn];
        for (int i = 0; i < golfers.length; i++) {
            golfers[i].isActive = i == turn;
        }
        lie = level.groundAt(posX[turn], posY[turn]);
        int pin = pinDistance(turn);
        club = putter();
        if (lie != Level.GREEN) {
            club = 0;
            for (int i = putter() - 1; i > 0; i--) {
                if (rangeOf(i) >= pin) {
                    club = i;
                    break;
                }
            }
        }
        range = rangeOf(club);
        percent = Math.max(1, Math.min(100, pin * 100 / range));
        meter.reset();
        meter.setScale(percent);
        distance = Math.min(pin, range);
        aim = 0;
        aimAt(0);
        ViewSettings.heading = ViewSettings.savedHeading = 0;
        ViewSettings.height = ViewSettings.savedHeight = 800;
        ViewSettings.distance = ViewSettings.savedDistance = 1500;
        inputEnabled = player.isHuman;
        if (player.isHuman) {
            showHint(22);
        }
        timer = 12;
        phase = 1;
    }

    /** The shot's direction: toward the pin, turned by angle (4096 a turn). */
    private void aimAt(int angle) {
        int pin = Math.max(1, pinDistance(turn));
        int x = (int) (-(long) posX[turn] * FixedMath.ONE / pin);
        int y = (int) (-(long) posY[turn] * FixedMath.ONE / pin);
        int s = FixedMath.sin(angle);
        int c = FixedMath.cos(angle);
        dirX = x * c + y * s >> 12;
        dirY = y * c - x * s >> 12;
        ViewSettings.heading = angle;
    }

    /** Hits the ball with the power in percent of the club's range, turned off line by error. */
    private void shoot(int power, int error) {
        int total = range * Math.max(0, power) / 100;
        aimAt(aim + error);
        int rolls = clubs[club * 4 + 3];
        int carry = total * (100 - rolls) / 100;
        speed = rollSpeed(total - carry, Tables.rollFriction[club == putter() ? Level.GREEN : Level.FAIRWAY]);
        strokes[turn]++;
        fromX = posX[turn];
        fromY = posY[turn];
        toX = fromX + (int) ((long) dirX * carry >> 12);
        toY = fromY + (int) ((long) dirY * carry >> 12);
        flightFrame = 0;
        flightFrames = carry / 1500 + 1;
        inputEnabled = false;
        hideHints();
        MenuScreen.playSound(1, 1, 100, 1);
        phase = carry > 0 ? 3 : 4;
    }

    private void fly() {
        flightFrame++;
        posX[turn] = fromX + (toX - fromX) * flightFrame / flightFrames;
        posY[turn] = fromY + (toY - fromY) * flightFrame / flightFrames;
        ViewSettings.distance = ViewSettings.savedDistance + (int) Math.sqrt((double) (posX[turn] - fromX) * (posX[turn] - fromX)
                + (double) (posY[turn] - fromY) * (posY[turn] - fromY));
        if (flightFrame < flightFrames) {
            return;
        }
        int ground = level.groundAt(posX[turn], posY[turn]);
        if (Tables.penaltyStrokes[ground] > 0) {
            penalty(ground);
        } else if (Level.within(posX[turn], posY[turn], CUP)) {
            holeOut();
        } else {
            phase = 4;
        }
    }

    /** The speed at which a ball slowing by friction each frame rolls the given distance. */
    private static int rollSpeed(int distance, int friction) {
        return (int) ((Math.sqrt((double) friction * friction + 8.0 * friction * distance) - friction) / 2);
    }

    /** One frame of rolling: the ground slows the ball; passing the cup slowly enough drops it. */
    private void roll() {
        int x = posX[turn] + (int) ((long) dirX * speed >> 12);
        int y = posY[turn] + (int) ((long) dirY * speed >> 12);
        boolean cup = passesCup(posX[turn], posY[turn], x, y);
        posX[turn] = x;
        posY[turn] = y;
        if (cup && speed < HOLE_SPEED) {
            posX[turn] = 0;
            posY[turn] = 0;
            holeOut();
            return;
        }
        int ground = level.groundAt(x, y);
        if (Tables.penaltyStrokes[ground] > 0) {
            penalty(ground);
            return;
        }
        speed -= Tables.rollFriction[ground];
        if (speed <= 0) {
            timer = 8;
            phase = 5;
        }
    }

    /** Whether the segment from (x0, y0) to (x1, y1) comes within the cup's radius of the pin. */
    private static boolean passesCup(int x0, int y0, int x1, int y1) {
        long dx = x1 - x0, dy = y1 - y0;
        long length = dx * dx + dy * dy;
        long t = length == 0 ? 0 : Math.max(0, Math.min(length, -(x0 * dx + y0 * dy)));
        int cx = (int) (x0 + (length == 0 ? 0 : dx * t / length));
        int cy = (int) (y0 + (length == 0 ? 0 : dy * t / length));
        return Level.within(cx, cy, CUP);
    }

    /** Water and out of bounds: the penalty strokes, and the ball is dropped where it was hit. */
    private void penalty(int ground) {
        strokes[turn] += Tables.penaltyStrokes[ground];
        posX[turn] = fromX;
        posY[turn] = fromY;
        showMessage(ground == Level.WATER ? 130 : 131);
        MenuScreen.playSound(7, 1, 100, 1);
        timer = 1;
        phase = 5;
    }

    private void holeOut() {
        holed[turn] = true;
        showMessage(132);
        MenuScreen.playSound(5, 1, 100, 1);
        timer = 1;
        phase = 5;
    }

    private void showMessage(int id) {
        message = MenuScreen.getString(id);
        messageTimer = 20;
    }

    /** Scores the hole: strokes relative to par go into each golfer's hole scores. */
    private void endHole() {
        int hole = MenuScreen.currentHole;
        for (int i = 0; i < golfers.length; i++) {
            int relative = strokes[i] - level.par;
            golfers[i].holeScores[hole] = relative;
            golfers[i].holeScored = true;
            golfers[i].holeResults[hole] = Math.min(golfers[i].holeResults[hole], strokes[i] == 1 ? 0 : Math.max(1, relative + 4));
        }
        int relative = strokes[0] - level.par;
        message = MenuScreen.getString(strokes[0] == 1 ? 121 : 125 + Math.max(-3, Math.min(4, relative)));
        messageTimer = 48;
        phase = 11;
    }

    /** 11 from the update after the one that ended the hole, so that a frame sees phase 11; else 0. */
    final int getResult() {
        return lastPhase == 11 ? 11 : 0;
    }

    /** Moves the world's clock on. */
    final void advance() {
        AnimationState.lastWorldTime = AnimationState.worldTime;
        AnimationState.worldTime += 83;
        level.world.animate(AnimationState.worldTime);
    }

    /** Counts the message down and clears the hints. */
    final void advanceOverlay() {
        if (messageTimer > 0) {
            messageTimer--;
        }
        hideHints();
    }

    private static void hideHints() {
        for (int i = 0; i < Overlay.hints.length; i++) {
            if (Overlay.hints[i] != null) {
                Overlay.hints[i].visible = false;
            }
        }
    }

    final void release() {
        for (int i = 0; i < golfers.length; i++) {
            golfers[i].isActive = i == 0;
        }
        level = null;
    }

    final void render(Graphics g) {
        int w = MenuScreen.screenWidth;
        int h = MenuScreen.screenHeight;
        g.setClip(0, 0, w, h);
        Graphics3D g3d = Graphics3D.getInstance();
        camera.rotateZ(-ViewSettings.heading);
        camera.m13 = ViewSettings.distance;
        camera.m23 = -ViewSettings.height;
        try {
            g3d.bindTarget(g);
            g3d.clear(sky);
            g3d.render(level.world, null);
            for (int i = 0; i < golfers.length; i++) {
                golfers[i].render(camera);
            }
        } finally {
            g3d.releaseTarget();
        }
        for (int i = 0; i < golfers.length; i++) {
            golfers[i].endRender();
        }
        if (lensFlareImage != null) {
            g.drawImage(lensFlareImage, w, 0, Graphics.TOP | Graphics.RIGHT);
        }
        drawMap(g);
        if (messageTimer <= 0) {
            drawHud(g);
            if (phase == 1 || phase == 2) {
                meter.paint(g);
            }
            for (int i = 0; i < Overlay.hints.length; i++) {
                if (Overlay.hints[i] != null) {
                    Overlay.hints[i].draw(g);
                }
            }
        } else if (message != null) {
            MenuScreen.titleFont.measureText(message);
            int boxWidth = Math.min(w, Sprite.textWidth + 2 * Metrics.gap);
            int boxHeight = Sprite.fontHeight + 2 * Metrics.padding;
            g.setColor(0);
            g.fillRect(w - boxWidth >> 1, h - boxHeight >> 1, boxWidth, boxHeight);
            MenuScreen.titleFont.setPalette(0);
            MenuScreen.titleFont.drawText(g, message, w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawHud(Graphics g) {
        int line = MenuScreen.font.getLineHeight();
        MenuScreen.drawLabel(g, 0xFFFFFF, 0, MenuScreen.getString(45) + " " + (MenuScreen.currentHole % 18 + 1), marginX,
                marginY, Graphics.TOP | Graphics.LEFT);
        MenuScreen.drawLabel(g, 0xFFFFFF, 0, MenuScreen.getString(151) + " " + par, marginX, marginY + line,
                Graphics.TOP | Graphics.LEFT);
        if (player == null) {
            return;
        }
        MenuScreen.drawLabel(g, 0xE78613, 0, player.getName(), marginX, ballY, Graphics.TOP | Graphics.LEFT);
        MenuScreen.drawLabel(g, 0xFFFFFF, 0, MenuScreen.getString(102) + " " + strokes[turn], marginX, ballY + line,
                Graphics.TOP | Graphics.LEFT);
        MenuScreen.drawLabel(g, 0xFFFFFF, 0, MenuScreen.getString(100 + clubs[club * 4]), marginX, ballY + 2 * line,
                Graphics.TOP | Graphics.LEFT);
        MenuScreen.drawLabel(g, 0xFFFFFF, 0, MenuScreen.getString(100 + Tables.groundNameIds[lie]), marginX, ballY + 3 * line,
                Graphics.TOP | Graphics.LEFT);
        MenuScreen.drawLabel(g, 0xFFFFFF, 0, MenuScreen.getString(103) + " " + pinDistance(turn) / 100 + " "
                + MenuScreen.getString(96), marginX, powerY, Graphics.TOP | Graphics.LEFT);
    }

    /** The hole's map: its grounds over the image, the pin, the balls and the aim. */
    private void drawMap(Graphics g) {
        g.setClip(MiniMap.x, MiniMap.y, MiniMap.width, MiniMap.height);
        g.drawImage(MiniMap.image, MiniMap.x, MiniMap.y, Graphics.TOP | Graphics.LEFT);
        int left = MiniMap.screenX(-level.fairway);
        int top = MiniMap.screenY(0);
        g.setColor(0x3CB043);
        g.fillRect(left, top, MiniMap.screenX(level.fairway) - left, MiniMap.screenY(-level.lengths[0] + Level.FAIRWAY_START) - top);
        fillCircle(g, 0, 0, level.green, 0x7CFC00);
        for (int i = 0; i < level.hazards.length; i += 4) {
            fillCircle(g, level.hazards[i + 1], level.hazards[i + 2], level.hazards[i + 3],
                    level.hazards[i] == Level.WATER ? 0x3070E0 : 0xE8D9A0);
        }
        g.setColor(0xFF0000);
        g.fillRect(MiniMap.screenX(0), MiniMap.screenY(0) - 3, 2, 4);
        if (phase == 1 || phase == 2) {
            int targetX = posX[turn] + (int) ((long) dirX * range / 100 * percent >> 12);
            int targetY = posY[turn] + (int) ((long) dirY * range / 100 * percent >> 12);
            g.setColor(0xFFFFFF);
            g.drawLine(MiniMap.screenX(posX[turn]), MiniMap.screenY(posY[turn]), MiniMap.screenX(targetX),
                    MiniMap.screenY(targetY));
            g.drawImage(arrowImage, MiniMap.screenX(targetX), MiniMap.screenY(targetY), Graphics.HCENTER | Graphics.VCENTER);
        }
        for (int i = 0; i < golfers.length; i++) {
            if (!holed[i]) {
                g.setColor(i == turn ? 0xFFFFFF : 0xFFFF00);
                g.fillRect(MiniMap.screenX(posX[i]) - 1, MiniMap.screenY(posY[i]) - 1, 3, 3);
            }
        }
        g.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
    }

    private static void fillCircle(Graphics g, int x, int y, int radius, int colour) {
        int left = MiniMap.screenX(x - radius);
        int top = MiniMap.screenY(y + radius);
        g.setColor(colour);
        g.fillArc(left, top, MiniMap.screenX(x + radius) - left + 1, MiniMap.screenY(y - radius) - top + 1, 0, 360);
    }

    /** Groups the digits in threes: 1000000 gives "1,000,000". */
    static final String formatNumber(int value) {
        String digits = String.valueOf(Math.abs(value));
        StringBuffer out = new StringBuffer(value < 0 ? "-" : "");
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                out.append(',');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }
}
