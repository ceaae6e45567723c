// Stand-in for the JSR-184 renderer (no registry serves it): a camera; the perspective is not used for drawing.
package javax.microedition.m3g;

public class Camera extends Node {
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
    }
}
