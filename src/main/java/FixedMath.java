/**
 * Sine and cosine in fixed point: 4096 is 1.0, and 4096 angle units make a full turn.
 */
final class FixedMath {
    static final int ONE = 4096;

    static final int sin(int angle) {
        return (int) Math.floor(Math.sin(angle * Math.PI / 2048.0) * ONE + 0.5);
    }

    static final int cos(int angle) {
        return sin(angle + 1024);
    }

    private FixedMath() {
    }
}
