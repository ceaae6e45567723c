// Stand-in for the JSR-184 renderer (no registry serves it): a real 4x4 float matrix, row-major, column vectors.
package javax.microedition.m3g;

public class Transform {
    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public Transform(Transform transform) {
        set(transform);
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = i % 5 == 0 ? 1.0F : 0.0F;
        }
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        // A matrix array shorter than 16 fails with ArrayIndexOutOfBoundsException here, while
        // JSR-184 throws IllegalArgumentException.
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void postMultiply(Transform transform) {
        post(transform.m);
    }

    public void postTranslate(float tx, float ty, float tz) {
        post(new float[] {1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1});
    }

    public void postScale(float sx, float sy, float sz) {
        post(new float[] {sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1});
    }

    // Counter-clockwise rotation by angle degrees about the axis (ax, ay, az).
    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0.0F) {
            return;
        }
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0.0F) {
            throw new IllegalArgumentException();
        }
        float x = ax / len, y = ay / len, z = az / len;
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1.0F - c;
        post(new float[] {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
            0, 0, 0, 1});
    }

    // this = this * b
    private void post(float[] b) {
        float[] r = new float[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                float sum = 0.0F;
                for (int k = 0; k < 4; k++) {
                    sum += m[i * 4 + k] * b[k * 4 + j];
                }
                r[i * 4 + j] = sum;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    // Gauss-Jordan elimination with partial pivoting; a singular matrix throws ArithmeticException
    // and stays unchanged.
    public void invert() {
        float[] a = new float[16];
        float[] r = new float[16];
        System.arraycopy(m, 0, a, 0, 16);
        for (int i = 0; i < 16; i += 5) {
            r[i] = 1.0F;
        }
        for (int col = 0; col < 4; col++) {
            int p = col;
            for (int row = col + 1; row < 4; row++) {
                if (Math.abs(a[row * 4 + col]) > Math.abs(a[p * 4 + col])) {
                    p = row;
                }
            }
            if (a[p * 4 + col] == 0.0F) {
                throw new ArithmeticException();
            }
            for (int k = 0; k < 4; k++) {
                float tmp = a[col * 4 + k];
                a[col * 4 + k] = a[p * 4 + k];
                a[p * 4 + k] = tmp;
                tmp = r[col * 4 + k];
                r[col * 4 + k] = r[p * 4 + k];
                r[p * 4 + k] = tmp;
            }
            float d = a[col * 4 + col];
            for (int k = 0; k < 4; k++) {
                a[col * 4 + k] /= d;
                r[col * 4 + k] /= d;
            }
            for (int row = 0; row < 4; row++) {
                float f = a[row * 4 + col];
                if (row != col && f != 0.0F) {
                    for (int k = 0; k < 4; k++) {
                        a[row * 4 + k] -= f * a[col * 4 + k];
                        r[row * 4 + k] -= f * r[col * 4 + k];
                    }
                }
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    // Multiplies each 4-component vector stored in v by this matrix.
    public void transform(float[] v) {
        // Values past the last full group of four are left unchanged here, while JSR-184 throws
        // IllegalArgumentException when the array length is not a multiple of 4.
        for (int i = 0; i + 3 < v.length; i += 4) {
            float x = v[i], y = v[i + 1], z = v[i + 2], w = v[i + 3];
            for (int j = 0; j < 4; j++) {
                v[i + j] = m[j * 4] * x + m[j * 4 + 1] * y + m[j * 4 + 2] * z + m[j * 4 + 3] * w;
            }
        }
    }
}
