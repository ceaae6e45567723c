// Stand-in for the JSR-184 renderer (no registry serves it): the clear color.
package javax.microedition.m3g;

public class Background extends Object3D {
    int color;

    public void setColor(int argb) {
        color = argb;
    }
}
