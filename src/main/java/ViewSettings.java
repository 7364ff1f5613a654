/**
 * The camera over the hole: first the heading (4096 a turn), second the height and third the
 * distance behind the ball, in centi-yards. The saved set is the view behind the golfer at the
 * start of the shot.
 */
final class ViewSettings {
    static int first;
    static int second;
    static int third;
    static int firstSaved;
    static int secondSaved;
    static int thirdSaved;

    private ViewSettings() {
    }
}
