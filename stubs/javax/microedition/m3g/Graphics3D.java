// Stand-in for the JSR-184 renderer (no registry serves it): accepts target, camera and render calls but draws nothing.
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
    }

    public void releaseTarget() {
    }

    public void clear(Background background) {
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    /**
     * Draws nothing; JSR-184 renders here.
     */
    public void render(Node node, Transform transform) {
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
    }
}
