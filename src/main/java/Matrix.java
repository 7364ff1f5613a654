/**
 * A 3x4 affine transform: the 3x3 rotation in fixed point (4096 is 1.0) and an integer
 * translation column m03, m13, m23.
 */
final class Matrix {
    int m00 = FixedMath.ONE, m01, m02, m03;
    int m10, m11 = FixedMath.ONE, m12, m13;
    int m20, m21, m22 = FixedMath.ONE, m23;

    /** Replaces the rotation with a turn about the X axis; the translation stays. */
    final void rotateX(int angle) {
        int s = FixedMath.sin(angle), c = FixedMath.cos(angle);
        m00 = FixedMath.ONE; m01 = 0; m02 = 0;
        m10 = 0; m11 = c; m12 = -s;
        m20 = 0; m21 = s; m22 = c;
    }

    /** Replaces the rotation with a turn about the Z axis; the translation stays. */
    final void rotateZ(int angle) {
        int s = FixedMath.sin(angle), c = FixedMath.cos(angle);
        m00 = c; m01 = -s; m02 = 0;
        m10 = s; m11 = c; m12 = 0;
        m20 = 0; m21 = 0; m22 = FixedMath.ONE;
    }

    /** this = this x other. */
    final void multiply(Matrix o) {
        int a00 = m00 * o.m00 + m01 * o.m10 + m02 * o.m20 >> 12;
        int a01 = m00 * o.m01 + m01 * o.m11 + m02 * o.m21 >> 12;
        int a02 = m00 * o.m02 + m01 * o.m12 + m02 * o.m22 >> 12;
        int a03 = (m00 * o.m03 + m01 * o.m13 + m02 * o.m23 >> 12) + m03;
        int a10 = m10 * o.m00 + m11 * o.m10 + m12 * o.m20 >> 12;
        int a11 = m10 * o.m01 + m11 * o.m11 + m12 * o.m21 >> 12;
        int a12 = m10 * o.m02 + m11 * o.m12 + m12 * o.m22 >> 12;
        int a13 = (m10 * o.m03 + m11 * o.m13 + m12 * o.m23 >> 12) + m13;
        int a20 = m20 * o.m00 + m21 * o.m10 + m22 * o.m20 >> 12;
        int a21 = m20 * o.m01 + m21 * o.m11 + m22 * o.m21 >> 12;
        int a22 = m20 * o.m02 + m21 * o.m12 + m22 * o.m22 >> 12;
        int a23 = (m20 * o.m03 + m21 * o.m13 + m22 * o.m23 >> 12) + m23;
        m00 = a00; m01 = a01; m02 = a02; m03 = a03;
        m10 = a10; m11 = a11; m12 = a12; m13 = a13;
        m20 = a20; m21 = a21; m22 = a22; m23 = a23;
    }
}
