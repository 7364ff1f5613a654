/**
 * The camera over the hole: heading (4096 a turn), height and distance behind the
 * ball, in centi-yards. The saved set is the view behind the golfer at the
 * start of the shot.
 */
final class ViewSettings {
    static int heading;
    static int height;
    static int distance;
    static int savedHeading;
    static int savedHeight;
    static int savedDistance;

    private ViewSettings() {
    }
}
