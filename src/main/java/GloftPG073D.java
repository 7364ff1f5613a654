import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the first start builds MenuScreen, which loads the game and runs it on its own
 * thread; the display goes to its canvas whenever the MIDlet starts or resumes.
 */
public final class GloftPG073D extends MIDlet {
    static GloftPG073D instance;
    MenuScreen screen;

    protected final void startApp() {
        if (screen == null) {
            instance = this;
            screen = new MenuScreen();
        }
        screen.resumeGame();
    }

    protected final void pauseApp() {
        screen.pauseGame();
    }

    /** Ends the MIDlet; MenuScreen has saved the settings before it calls this. */
    protected final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
