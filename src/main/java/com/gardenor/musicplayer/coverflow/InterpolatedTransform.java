package com.gardenor.musicplayer.coverflow;

import android.opengl.Matrix;

/**
 * Interpolates between two transforms. Represents the interpolated transform.
 */
public abstract class InterpolatedTransform {
    /**
     * Column-major 4x4 arrays, as android.opengl.Matrix expects.
     */
    private float[] currentMatrix = new float[16];
    private float[] targetMatrix = new float[16];
    private float progress;

    /**
     * Default constructor.
     */
    public InterpolatedTransform() {
        Matrix.setIdentityM(currentMatrix, 0);
        Matrix.setIdentityM(targetMatrix, 0);
        progress = 0;
    }

    /**
     * Gets the quaternion of a given transform.
     * @param m Transform.
     * @return The quaternion.
     */
    private float[] toQuaternion(float[] m) {
        float[] q = new float[4];
        float trace = m[0] + m[5] + m[10];

        // Builds (w, x, y, z) from the diagonal and takes the signs of x, y and z from
        // off-diagonal entries. The identity has trace 3 and gives (1, 0, 0, 0).
        q[0] = (float)Math.sqrt(1 + trace) / 2.0f;
        q[1] = (float)Math.sqrt(2 * m[0] + 1 - trace) / 2.0f;
        q[2] = (float)Math.sqrt(2 * m[5] + 1 - trace) / 2.0f;
        q[3] = (float)Math.sqrt(2 * m[10] + 1 - trace) / 2.0f;
        q[1] *= m[6] < 0 ? 1 : -1;
        q[2] *= m[8] < 0 ? 1 : -1;
        q[3] *= m[1] < 0 ? 1 : -1;

        return q;
    }

    /**
     * Performs the normalized linear interpolation.
     * @param q Start quaternion.
     * @param r End quaternion.
     * @param t Progress value.
     * @return The interpolated value.
     */
    private float[] nlerp(float[] q, float[] r, float t) {
        // Blends componentwise and then renormalizes, so t = 0 returns q and t = 1 returns r.
        float[] ql = {q[0] * (1 - t), q[1] * (1 - t), q[2] * (1 - t), q[3] * (1 - t)};
        float[] rl = {r[0] * t, r[1] * t, r[2] * t, r[3] * t};
        float[] s = {ql[0] + rl[0], ql[1] + rl[1], ql[2] + rl[2], ql[3] + rl[3]};
        float length = (float)Math.sqrt(s[0] * s[0] + s[1] * s[1] + s[2] * s[2] + s[3] * s[3]);

        // Normalize
        s[0] /= length;
        s[1] /= length;
        s[2] /= length;
        s[3] /= length;

        return s;
    }

    /**
     * Converts a quaternion to a matrix.
     * @param q Quaternion.
     * @return The transform.
     */
    private float[] toMatrix(float[] q) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);

        // q[0] is w. Only the rotation part is filled; the last column stays identity until
        // applyInterpolation blends it.
        m[0] = q[0] * q[0] + q[1] * q[1] - q[2] * q[2] - q[3] * q[3];
        m[1] = 2 * (q[1] * q[2] - q[0] * q[3]);
        m[2] = 2 * (q[1] * q[3] + q[0] * q[2]);
        m[4] = 2 * (q[1] * q[2] + q[0] * q[3]);
        m[5] = q[0] * q[0] - q[1] * q[1] + q[2] * q[2] - q[3] * q[3];
        m[6] = 2 * (q[2] * q[3] - q[0] * q[1]);
        m[8] = 2 * (q[1] * q[3] - q[0] * q[2]);
        m[9] = 2 * (q[0] * q[1] + q[2] * q[3]);
        m[10] = q[0] * q[0] - q[1] * q[1] - q[2] * q[2] + q[3] * q[3];

        return m;
    }

    /**
     * Sets the progress value.
     * @param p Progress.
     */
    public void setProgress(float p) {
        // This also resets the target to identity, so translateTarget and rotateTarget must be
        // called after setProgress for each step.
        progress = p;
        Matrix.setIdentityM(targetMatrix, 0);
    }

    /**
     * Translates the target transform.
     * @param x X value.
     * @param y Y value.
     * @param z Z value.
     */
    public void translateTarget(float x, float y, float z) {
        float[] m = new float[16];

        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, x, y, z);
        // The new transform is multiplied on the left, so it applies after earlier target
        // transforms.
        Matrix.multiplyMM(targetMatrix, 0, m, 0, targetMatrix, 0);
    }

    /**
     * Rotates the target transform.
     * @param a Rotation angle in degrees.
     * @param x X value.
     * @param y Y value.
     * @param z Z value.
     */
    public void rotateTarget(float a, float x, float y, float z) {
        float[] m = new float[16];

        Matrix.setIdentityM(m, 0);
        Matrix.rotateM(m, 0, a, x, y, z);
        Matrix.multiplyMM(targetMatrix, 0, m, 0, targetMatrix, 0);
    }

    /**
     * Gets the current/interpolated transform.
     * @return The transform.
     */
    public float[] getCurrentMatrix() {
        // Returns the live array, not a copy. applyInterpolation replaces the array, so a
        // reference taken earlier stops tracking later updates.
        return currentMatrix;
    }

    /**
     * Resets all values.
     */
    public void reset() {
        Matrix.setIdentityM(currentMatrix, 0);
        Matrix.setIdentityM(targetMatrix, 0);
        progress = 0;
    }

    /**
     * Applies the interpolation/supplies the transform.
     */
    public void applyInterpolation() {
        float[] c = toQuaternion(currentMatrix);
        float[] t = toQuaternion(targetMatrix);
        float[] i = nlerp(c, t, progress);

        float[] result = toMatrix(i);

        // Interpolate translation matrix values.
        for (int k = 12; k < 16; k++) {
            // Entries 12 to 14 hold translation and are blended linearly. With progress 0.25,
            // current x 0 and target x 8, the result is 2.
            result[k] = currentMatrix[k] * (1 - progress) + targetMatrix[k] * progress;
        }

        currentMatrix = result;
    }

    /**
     * Rotates the transform.
     * @param a Rotation angle in degrees.
     * @param x X value.
     * @param y Y value.
     * @param z Z value.
     */
    public void rotate(float a, float x, float y, float z) {
        float[] m = new float[16];

        Matrix.setIdentityM(m, 0);
        Matrix.rotateM(m, 0, a, x, y, z);
        // Left-multiplied, so this applies after the existing current transform.
        Matrix.multiplyMM(currentMatrix, 0, m, 0, currentMatrix, 0);
    }

    /**
     * Translates the transform.
     * @param x X value.
     * @param y Y value.
     * @param z Z value.
     */
    public void translate(float x, float y, float z) {
        float[] m = new float[16];

        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, x, y, z);
        Matrix.multiplyMM(currentMatrix, 0, m, 0, currentMatrix, 0);
    }
}
