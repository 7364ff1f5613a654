/**
 * The play clock, in milliseconds of play: it advances one frame per update and stands still while
 * the game is paused.
 */
final class AnimationState {
    static long lastFrameTime;
    static long frameTime;
    static long lastTickTime;
    static long tickTime;
    static int lastWorldTime;
    static int worldTime;

    private AnimationState() {
    }
}
