// Stand-in for the JSR-184 renderer (no registry serves it): blending, alpha threshold and depth/color write flags.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int REPLACE = 68;

    int blending = REPLACE;
    float alphaThreshold;
    boolean depthTest = true, depthWrite = true, colorWrite = true, alphaWrite = true;

    public void setBlending(int mode) {
        blending = mode;
    }

    /**
     * The stub keeps any threshold, while JSR-184 throws IllegalArgumentException outside 0 to 1.
     */
    public void setAlphaThreshold(float threshold) {
        alphaThreshold = threshold;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }

    public void setColorWriteEnable(boolean enable) {
        colorWrite = enable;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }
}
