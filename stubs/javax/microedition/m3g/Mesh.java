// Stand-in for the JSR-184 renderer (no registry serves it): a vertex buffer with submeshes (index buffer + appearance).
package javax.microedition.m3g;

public class Mesh extends Node {
    VertexBuffer vertices;
    IndexBuffer[] submeshes;
    Appearance[] appearances;

    public Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances) {
        // An empty submeshes array throws NullPointerException here, where JSR-184 throws
        // IllegalArgumentException, and null elements are not checked.
        if (vertices == null || submeshes == null || submeshes.length == 0) {
            throw new NullPointerException();
        }
        this.vertices = vertices;
        this.submeshes = new IndexBuffer[submeshes.length];
        this.appearances = new Appearance[submeshes.length];
        for (int i = 0; i < submeshes.length; i++) {
            this.submeshes[i] = submeshes[i];
            this.appearances[i] = appearances == null ? null : appearances[i];
        }
    }

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this(vertices, new IndexBuffer[] {submesh}, new Appearance[] {appearance});
    }

    Object3D[] refs() {
        int n = submeshes.length;
        Object3D[] r = new Object3D[1 + 2 * n];
        r[0] = vertices;
        for (int i = 0; i < n; i++) {
            r[1 + i] = submeshes[i];
            r[1 + n + i] = appearances[i];
        }
        return r;
    }

    public int getSubmeshCount() {
        return submeshes.length;
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }
}
