import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

/**
 * A golfer: name, character model, skills and what a round keeps of them. Skill levels are 0 to 9
 * (a preset's stat plus the bought upgrade); the tables from /sounds turn them into shots.
 */
final class MenuItem {
    /** By power level, the percent of a club's carry the golfer reaches. */
    static byte[] carryByLevel;
    /** By accuracy (or putting) level, the percent of the basic shot spread. */
    static byte[] spreadByLevel;
    /** The swing over 90 frames: the body's lean and its turn, in 4096ths of a turn. */
    static short[] swingLean;
    static short[] swingTurn;

    static final int NOT_PLAYED = 127;
    /** flags bit: a person plays this golfer, so the swing meter is shown. */
    static final int HUMAN = 0x100;

    private String name;
    private int character;
    private final int[] skills = new int[4];
    /** Power, accuracy, spin and putting levels after the upgrades. */
    private final int[] levels = new int[4];
    boolean isHuman;
    boolean isActive;
    /** The current hole's score is already in holeScores. */
    boolean holeScored;
    int flags;
    int money;
    /** Bought steps for each skill, 0 to 4. */
    int[] upgrades = new int[4];
    boolean[] achievements = new boolean[16];
    int[] stats = new int[9];
    /** Strokes relative to par, NOT_PLAYED for a hole not played. */
    int[] holeScores = new int[36];
    /** The best score on each hole: 0 a hole in one, 1 to 7 three under to three over par, 8 none. */
    int[] holeResults = new int[36];
    Mesh mesh;
    /** The golfer's texture while the model is loaded. */
    Object texture;
    private int animation;
    private int animFrame;
    private final Transform transform = new Transform();
    private final Matrix pose = new Matrix();
    private final Matrix lean = new Matrix();
    private final Matrix view = new Matrix();
    private final float[] matrix = new float[16];

    MenuItem(boolean isHuman, String name) {
        this.isHuman = isHuman;
        this.name = name;
        for (int i = 0; i < 36; i++) {
            holeScores[i] = NOT_PLAYED;
            holeResults[i] = 8;
        }
    }

    final void setName(String name) {
        this.name = name;
    }

    final String getName() {
        return name;
    }

    final int getCharacter() {
        return character;
    }

    /** 1-3 a golfer of one's own, 4 and up the presets, 8 the menu's preview. */
    final void setCharacter(int character) {
        this.character = character;
    }

    final void setSkills(int[] values) {
        System.arraycopy(values, 0, skills, 0, 4);
    }

    /** Readies the golfer for play once name, character, skills and isHuman are set. */
    final void initialize() {
        flags = isHuman ? flags | HUMAN : flags & ~HUMAN;
        applyUpgrades();
    }

    final void applyUpgrades() {
        for (int i = 0; i < 4; i++) {
            levels[i] = Math.min(9, skills[i] + upgrades[i]);
        }
    }

    /** The percent of a club's carry this golfer reaches. */
    final int carryPercent() {
        return carryByLevel[levels[0]];
    }

    /** The percent of the basic spread of this golfer's full shots, or putts. */
    final int spreadPercent(boolean putt) {
        return spreadByLevel[levels[putt ? 3 : 1]];
    }

    /** Loads the golfer's texture from the player archive and builds the model. */
    final void loadModel() {
        texture = TextureLibrary.getTexture(1, character, false);
        if (mesh == null) {
            mesh = Engine.createMesh();
        }
    }

    final void unload() {
        TextureLibrary.freeTexture(1, character);
        texture = null;
        mesh = null;
    }

    /** 0 stands still; n plays the swing n frames a step, over and over. */
    final void setAnimation(int animation) {
        this.animation = animation;
        animFrame = 0;
    }

    /**
     * Draws the model through the bound Graphics3D with the camera matrix cam (rotation in 4096ths,
     * integer translation), posed at the current swing frame.
     */
    final void render(Matrix cam) {
        if (mesh == null) {
            return;
        }
        pose.rotateZ(swingTurn[animFrame]);
        lean.rotateX(swingLean[animFrame]);
        pose.multiply(lean);
        view.m00 = cam.m00; view.m01 = cam.m01; view.m02 = cam.m02; view.m03 = cam.m03;
        view.m10 = cam.m10; view.m11 = cam.m11; view.m12 = cam.m12; view.m13 = cam.m13;
        view.m20 = cam.m20; view.m21 = cam.m21; view.m22 = cam.m22; view.m23 = cam.m23;
        view.multiply(pose);
        float one = FixedMath.ONE;
        matrix[0] = view.m00 / one; matrix[1] = view.m01 / one; matrix[2] = view.m02 / one; matrix[3] = view.m03;
        matrix[4] = view.m10 / one; matrix[5] = view.m11 / one; matrix[6] = view.m12 / one; matrix[7] = view.m13;
        matrix[8] = view.m20 / one; matrix[9] = view.m21 / one; matrix[10] = view.m22 / one; matrix[11] = view.m23;
        matrix[15] = 1;
        transform.set(matrix);
        Graphics3D.getInstance().render(mesh, transform);
    }

    /** Called after releaseTarget: moves the animation on. */
    final void endRender() {
        animFrame = (animFrame + animation) % swingLean.length;
    }
}
