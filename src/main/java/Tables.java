/**
 * Ground tables from entries 17-20 of /sounds, one byte for each ground type (Level.FAIRWAY to
 * Level.TEE): rollFriction how much a rolling ball slows each frame (centi-yards a frame), lieCarryPercent the
 * percent of a club's carry the lie allows, penaltyStrokes the penalty strokes, groundNameIds the string
 * id of the ground's name less 100.
 */
final class Tables {
    static byte[] rollFriction;
    static byte[] lieCarryPercent;
    static byte[] penaltyStrokes;
    static byte[] groundNameIds;

    private Tables() {
    }
}
