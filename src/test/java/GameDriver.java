import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Runs the game in MicroEmulator's headless mode inside the test's JVM (the settings store in
 * memory, the properties from the JAD) and presses keys on its canvas as a player does. The host
 * is wrapped to record the links the game asks the phone to open and the MIDlet's end.
 */
final class GameDriver {
    static final int KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_7 = 55, KEY_8 = 56, KEY_9 = 57;
    static final int STAR = 42, POUND = 35, LEFT_SOFT = -6, RIGHT_SOFT = -7, END = -11;

    static MenuScreen screen;
    static final List<String> requests = new Vector<String>();
    static volatile boolean destroyed;

    /** Starts the game and waits for its question about sound. */
    static synchronized MenuScreen boot() {
        Thread emulator = new Thread(() -> org.microemu.app.Headless.main(new String[] {"--rms", "memory",
                "--appclassloader", "system", "GloftPG073D", "--propertiesjad", "src/main/data/golf.jad"}));
        emulator.setDaemon(true);
        emulator.start();
        waitFor("the MIDlet", () -> GloftPG073D.instance != null && GloftPG073D.instance.screen != null);
        screen = GloftPG073D.instance.screen;
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(GameDriver.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requests.add((String) args[0]);
                        return Boolean.FALSE;
                    }
                    if (method.getName().equals("notifyDestroyed")) {
                        destroyed = true;
                    }
                    return method.invoke(host, args);
                }));
        waitForScreen(8);
        return screen;
    }

    /** Starts the game, answers No to sound and waits for the main menu. */
    static MenuScreen start() {
        boot();
        press(KEY_5);
        waitForScreen(6);
        return screen;
    }

    /** Starts the game, chooses Play and waits until the golfer has control of the first hole. */
    static Engine play() {
        start();
        select(1);
        waitFor("the golfer to take control", () -> screen.nextState == 3 && MenuScreen.getCourse().phase == 1);
        return MenuScreen.getCourse();
    }

    /** Presses and releases a key, a few frames apart. */
    static void press(int key) {
        waitFor("input", () -> MenuScreen.inputDelay == 0);
        screen.displayCanvas.keyPressed(key);
        pause(250);
        screen.displayCanvas.keyReleased(key);
        pause(250);
    }

    /** Moves the menu's cursor down to a row and confirms it with 5. */
    static void select(int row) {
        while (screen.menuCursor != row) {
            press(KEY_8);
        }
        press(KEY_5);
    }

    /** Waits until a screen has drawn its first frames. */
    static void waitForScreen(int next) {
        waitFor("screen " + next, () -> screen.nextState == next && MenuScreen.state > 2);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 180000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + (screen == null ? "" : " on screen " + screen.nextState));
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private GameDriver() {
    }
}
