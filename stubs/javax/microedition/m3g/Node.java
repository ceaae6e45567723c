// Stand-in for the JSR-184 renderer (no registry serves it): scene graph node with a scope.
package javax.microedition.m3g;

public abstract class Node extends Object3D {
    int scope = -1;

    public void setScope(int scope) {
        this.scope = scope;
    }
}
