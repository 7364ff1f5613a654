/**
 * Ground tables from entries 17-20 of /sounds, one byte for each ground type (Level.FAIRWAY to
 * Level.TEE): firstData how much a rolling ball slows each frame (centi-yards a frame), secondData the
 * percent of a club's carry the lie allows, thirdData the penalty strokes, fourthData the string
 * id of the ground's name less 100.
 */
final class Tables {
    static byte[] firstData;
    static byte[] secondData;
    static byte[] thirdData;
    static byte[] fourthData;

    private Tables() {
    }
}
