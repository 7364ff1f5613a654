import javax.microedition.midlet.MIDlet;

/**
 * Loads what the game's loader reads, through its own archive readers: the string table and the
 * tables in /sounds. Also starts MicroEmulator's device with an idle MIDlet, for drawing without
 * the game running.
 */
final class GameData {
    static void load() {
        MenuScreen.loadResourceFile("/sp", true);
        MenuScreen.setEntry(0, MenuScreen.readEntry(0, false), MenuScreen.readEntry(1, false));
        MenuScreen.loadResourceFile("/sounds", true);
        Engine.clubs = MenuScreen.readEntry(16, false);
        Tables.rollFriction = MenuScreen.readEntry(17, false);
        Tables.lieCarryPercent = MenuScreen.readEntry(18, false);
        Tables.penaltyStrokes = MenuScreen.readEntry(19, false);
        Tables.groundNameIds = MenuScreen.readEntry(20, false);
        MenuItem.carryByLevel = MenuScreen.readEntry(21, false);
        MenuItem.spreadByLevel = MenuScreen.readEntry(22, false);
        byte[] swing = MenuScreen.readEntry(23, false);
        MenuItem.swingLean = new short[90];
        MenuItem.swingTurn = new short[90];
        for (int i = 0; i < 90; i++) {
            MenuItem.swingLean[i] = (short) ((swing[2 * i] & 0xFF) | swing[2 * i + 1] << 8);
            MenuItem.swingTurn[i] = (short) ((swing[180 + 2 * i] & 0xFF) | swing[181 + 2 * i] << 8);
        }
        MenuScreen.releaseResources();
    }

    static byte[] entry(String archive, int index) {
        MenuScreen.loadResourceFile(archive, false);
        byte[] data = MenuScreen.readEntry(index, false);
        MenuScreen.releaseResources();
        return data;
    }

    static volatile boolean deviceReady;

    /** Starts the emulator's device with a MIDlet that does nothing, so that images can be drawn. */
    static synchronized void device() {
        if (!deviceReady) {
            Thread emulator = new Thread(() -> org.microemu.app.Headless.main(new String[] {"--rms", "memory",
                    "--appclassloader", "system", "GameData$Idle"}));
            emulator.setDaemon(true);
            emulator.start();
            GameDriver.waitFor("the device", () -> deviceReady);
        }
    }

    public static final class Idle extends MIDlet {
        protected void startApp() {
            deviceReady = true;
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    private GameData() {
    }
}
