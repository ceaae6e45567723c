// Stand-in for the JSR-184 renderer (no registry serves it): culling, shading, winding and lighting flags.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public static final int CULL_BACK = 160;
    public static final int CULL_FRONT = 161;
    public static final int SHADE_FLAT = 164;
    public static final int WINDING_CCW = 168;

    int culling = CULL_BACK, shading = 165, winding = WINDING_CCW;
    boolean twoSided, localCamera, perspective;

    /**
     * These setters accept any int, while JSR-184 PolygonMode throws IllegalArgumentException for
     * an unknown mode.
     */
    public void setCulling(int mode) {
        culling = mode;
    }

    public void setShading(int mode) {
        shading = mode;
    }

    public void setWinding(int mode) {
        winding = mode;
    }

    public void setTwoSidedLightingEnable(boolean enable) {
        twoSided = enable;
    }

    public void setLocalCameraLightingEnable(boolean enable) {
        localCamera = enable;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspective = enable;
    }
}
